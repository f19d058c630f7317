// Stand-in of the Bukkit API: org.bukkit.block.BlockState (a snapshot of a block; update() writes it back).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface BlockState {
    Block getBlock();
    World getWorld();
    Location getLocation();
    Material getType();
    boolean update();
    boolean update(boolean force);
    boolean update(boolean force, boolean applyPhysics);
}
