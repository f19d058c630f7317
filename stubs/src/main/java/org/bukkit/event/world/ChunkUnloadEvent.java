// Stand-in of the Bukkit API: org.bukkit.event.world.ChunkUnloadEvent.
package org.bukkit.event.world;

import org.bukkit.event.HandlerList;

import org.bukkit.Chunk;
import org.bukkit.event.Event;

/**
 * Extends Event directly here, not ChunkEvent as in Bukkit.
 */
public class ChunkUnloadEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    private final Chunk chunk;

    public ChunkUnloadEvent(Chunk chunk) {
        this.chunk = chunk;
    }

    public Chunk getChunk() { return chunk; }
}
