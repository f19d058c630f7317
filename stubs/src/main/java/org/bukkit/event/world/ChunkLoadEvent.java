// Stand-in of the Bukkit API: org.bukkit.event.world.ChunkLoadEvent.
package org.bukkit.event.world;

import org.bukkit.event.HandlerList;

import org.bukkit.Chunk;
import org.bukkit.event.Event;

/**
 * Extends Event directly here, not ChunkEvent as in Bukkit, so it carries no world.
 */
public class ChunkLoadEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    private final Chunk chunk;
    private final boolean newChunk;

    public ChunkLoadEvent(Chunk chunk, boolean newChunk) {
        this.chunk = chunk;
        this.newChunk = newChunk;
    }

    public Chunk getChunk() { return chunk; }
    public boolean isNewChunk() { return newChunk; }
}
