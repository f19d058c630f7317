/*
 * Carries the player, the spawner and the reason for a spawner removal to Bukkit listeners, who
 * can veto the removal through the cancelled flag. One static handler list is shared by every
 * instance, and both getHandlers and getHandlerList return it, as Bukkit requires for registering
 * and calling listeners of this event type.
 */
package me.selsarel.upgradeablespawners.api.events;

import me.selsarel.upgradeablespawners.api.player.SpawnerPlayer;
import me.selsarel.upgradeablespawners.api.spawner.Spawner;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fired before a spawner is removed; cancelling it keeps the spawner.
 */
public final class SpawnerBreakEvent extends Event implements Cancellable {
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
    private final Reason reason;
    /**
     * Starts false, so the removal goes ahead unless a listener sets it.
     */
    private boolean cancelled;

    /**
     * @param player the player breaking it, null for an admin removal
     */
    public SpawnerBreakEvent(@Nullable SpawnerPlayer player, @NotNull Spawner spawner, @NotNull Reason reason) {
        this.player = player;
        this.spawner = spawner;
        this.reason = reason;
    }

    @Nullable
    public SpawnerPlayer getPlayer() {
        return this.player;
    }

    @NotNull
    public Spawner getSpawner() {
        return this.spawner;
    }

    @NotNull
    public Reason getReason() {
        return this.reason;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    /**
     * Lets listeners tell an admin removal from a player's removal without inspecting the player
     * field.
     */
    public enum Reason {
        ADMIN, PLAYER
    }
}
