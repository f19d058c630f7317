// Stand-in of the host server's block implementation (org.bukkit.craftbukkit.block.CraftBlock): a position in a CraftWorld.
package org.bukkit.craftbukkit.block;

import java.util.Objects;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.CraftWorld;

public class CraftBlock implements Block {
    private final CraftWorld world;
    private final int x, y, z;

    public CraftBlock(CraftWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override public World getWorld() { return world; }
    @Override public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }

    @Override
    public Material getType() {
        CraftBlockState state = world.getStoredState(x, y, z);
        return state == null ? Material.AIR : state.getType();
    }

    /** Sets a fresh block of the type (a spawner gets default spawner settings); AIR clears it. */
    @Override
    public void setType(Material type) {
        world.setStoredState(x, y, z, type == Material.AIR ? null : type == Material.SPAWNER ? new CraftCreatureSpawner() : new CraftBlockState(type));
    }

    /** A snapshot of the block; BlockState.update() writes it back. */
    @Override
    public BlockState getState() {
        CraftBlockState state = world.getStoredState(x, y, z);
        return (state == null ? new CraftBlockState(Material.AIR) : state).copy().at(world, x, y, z);
    }

    /** Stores a copy of the state (for example a spawner item's detached spawner state) at this block. */
    public void setState(CraftBlockState state) {
        world.setStoredState(x, y, z, state.copy());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftBlock && ((CraftBlock) o).world == world && ((CraftBlock) o).x == x && ((CraftBlock) o).y == y && ((CraftBlock) o).z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return "CraftBlock{world=" + world.getName() + ",x=" + x + ",y=" + y + ",z=" + z + ",type=" + getType() + "}";
    }
}
