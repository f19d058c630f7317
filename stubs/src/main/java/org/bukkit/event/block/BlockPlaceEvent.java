// Stand-in of the Bukkit API: org.bukkit.event.block.BlockPlaceEvent (fired after the block is set; cancelling reverts it).
package org.bukkit.event.block;

import org.bukkit.event.HandlerList;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    private final Block placed;
    private final BlockState replaced;
    private final ItemStack itemInHand;
    private final Player player;
    private boolean cancelled;

    public BlockPlaceEvent(Block placed, BlockState replaced, ItemStack itemInHand, Player player) {
        this.placed = placed;
        this.replaced = replaced;
        this.itemInHand = itemInHand;
        this.player = player;
    }

    public Block getBlock() { return placed; }
    public Block getBlockPlaced() { return placed; }
    public BlockState getBlockReplacedState() { return replaced; }
    public ItemStack getItemInHand() { return itemInHand; }
    public Player getPlayer() { return player; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
