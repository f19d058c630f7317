// Stand-in of the host server's chunk implementation (org.bukkit.craftbukkit.CraftChunk).
package org.bukkit.craftbukkit;

import org.bukkit.Chunk;
import org.bukkit.World;

public class CraftChunk implements Chunk {
    private final CraftWorld world;
    private final int x, z;
    boolean loaded;

    CraftChunk(CraftWorld world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    @Override public World getWorld() { return world; }
    @Override public int getX() { return x; }
    @Override public int getZ() { return z; }
    /**
     * Reads a flag that this package sets, false by default; the server's chunk asks its world
     * instead.
     */
    @Override public boolean isLoaded() { return loaded; }

    @Override
    public String toString() {
        return "CraftChunk{world=" + world.getName() + ",x=" + x + ",z=" + z + "}";
    }
}
