/*
 * Carries the placing player and the spawner to Bukkit listeners, who can veto the placement by
 * setting the cancelled flag. Like the break event, it keeps one static handler list, returned by
 * both getHandlers and getHandlerList, which Bukkit uses to find the listeners for this event
 * type.
 */
package me.selsarel.upgradeablespawners.api.events;

import me.selsarel.upgradeablespawners.api.player.SpawnerPlayer;
import me.selsarel.upgradeablespawners.api.spawner.Spawner;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired before a player's spawner is placed or claimed; cancelling it keeps the spawner out.
 */
public final class SpawnerPlaceEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    private final SpawnerPlayer player;
    private final Spawner spawner;
    private boolean cancelled;

    /**
     * Unlike the break event, a player is always required here, and there is no reason value.
     */
    public SpawnerPlaceEvent(@NotNull SpawnerPlayer player, @NotNull Spawner spawner) {
        this.player = player;
        this.spawner = spawner;
    }

    @NotNull
    public SpawnerPlayer getPlayer() {
        return this.player;
    }

    @NotNull
    public Spawner getSpawner() {
        return this.spawner;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
