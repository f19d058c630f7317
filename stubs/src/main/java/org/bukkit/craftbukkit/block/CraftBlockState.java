// Stand-in of the host server's block state implementation (org.bukkit.craftbukkit.block.CraftBlockState): a snapshot of a block.
package org.bukkit.craftbukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.CraftWorld;

public class CraftBlockState implements BlockState, Cloneable {
    private final Material type;
    private CraftWorld world;
    private int x, y, z;

    public CraftBlockState(Material type) {
        this.type = type;
    }

    /** A copy of this state that is not bound to a block. */
    public CraftBlockState copy() {
        try {
            CraftBlockState copy = (CraftBlockState) clone();
            copy.world = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    CraftBlockState at(CraftWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    @Override public Material getType() { return type; }
    @Override public World getWorld() { return world; }
    @Override public Block getBlock() { return world.getBlockAt(x, y, z); }
    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public boolean update() { return update(false, true); }
    @Override public boolean update(boolean force) { return update(force, true); }

    /** Writes this snapshot back to its block; unless forced, only while the block still has this state's type. */
    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        if (world == null) return false;
        if (!force && getBlock().getType() != type) return false;
        world.setStoredState(x, y, z, type == Material.AIR ? null : copy());
        return true;
    }

    @Override
    public String toString() {
        return type.name();
    }
}
