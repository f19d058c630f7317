// Stand-in of the Bukkit API: org.bukkit.inventory.meta.BlockStateMeta.
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

public interface BlockStateMeta extends ItemMeta {
    boolean hasBlockState();

    BlockState getBlockState();

    void setBlockState(BlockState state);
}
