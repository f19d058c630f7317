// Stand-in of the Bukkit API: org.bukkit.block.Block (implemented by org.bukkit.craftbukkit.block.CraftBlock).
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    World getWorld();
    Chunk getChunk();
    int getX();
    int getY();
    int getZ();
    Location getLocation();
    Material getType();
    void setType(Material type);
    BlockState getState();
}
