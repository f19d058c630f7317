// Stand-in for SuperiorSkyblock2's GridManager (which worlds hold islands).
package com.bgsoftware.superiorskyblock.api.handlers;

import org.bukkit.World;

public interface GridManager {
    boolean isIslandsWorld(World world);
}
