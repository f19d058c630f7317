// Stand-in of the Bukkit API: org.bukkit.Chunk (implemented by org.bukkit.craftbukkit.CraftChunk).
package org.bukkit;

public interface Chunk {
    World getWorld();
    int getX();
    int getZ();
    boolean isLoaded();
}
