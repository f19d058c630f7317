// Stand-in of the Bukkit API's server side: the meta of a block item that carries a block state (a spawner item's spawner settings).
package org.bukkit.craftbukkit.inventory;

import java.util.Objects;

import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.block.CraftBlockState;
import org.bukkit.craftbukkit.block.CraftCreatureSpawner;
import org.bukkit.inventory.meta.BlockStateMeta;

public class CraftMetaBlockState extends CraftMetaItem implements BlockStateMeta {
    private CraftBlockState state;

    @Override
    public boolean hasBlockState() {
        return state != null;
    }

    /** A detached copy of the held state (a fresh spawner state if none is held). */
    @Override
    public BlockState getBlockState() {
        return state != null ? state.copy() : new CraftCreatureSpawner();
    }

    /** Holds a detached copy of state. */
    @Override
    public void setBlockState(BlockState state) {
        this.state = ((CraftBlockState) state).copy();
    }

    @Override
    public CraftMetaBlockState clone() {
        CraftMetaBlockState copy = (CraftMetaBlockState) super.clone();
        copy.state = state == null ? null : state.copy();
        return copy;
    }

    // The states have no equality of their own; their printed settings stand for their stored data.
    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(String.valueOf(((CraftMetaBlockState) o).state), String.valueOf(state));
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + String.valueOf(state).hashCode();
    }

    @Override
    public String toString() {
        return super.toString() + "+state=" + state;
    }
}
