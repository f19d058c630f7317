/*
 * Constructing the task charges the player, registers it as the session's pending destination and
 * schedules finish. skipWait cancels the schedule and runs finish at once instead. finish clears
 * the pending entry first. It teleports only if the session still has a player standing in the
 * starting block, then runs the arrival callback.
 */
package me.selsarel.upgradeablespawners.teleport;

import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.Nullable;

/**
 * A teleport that charges its cost, waits WAIT_TICKS, during which the player may not move, then
 * teleports. It is the session's pending destination until then, so confirmtp can skip the wait.
 */
public final class TeleportTask {
    /**
     * 60 ticks is three seconds at the normal 20 ticks per second.
     */
    private static final long WAIT_TICKS = 60L;

    private final PlayerSession session;
    private final LocationSnapshot destination;
    private final Runnable onArrival;
    private final Location start;
    private final BukkitTask task;

    public TeleportTask(PlayerSession session, LocationSnapshot destination, double cost, @Nullable Runnable onArrival) {
        this.session = session;
        this.destination = destination;
        this.onArrival = onArrival;
        // Captured before charging, so movement is measured from where the player stood when the
        // teleport was requested.
        this.start = session.getPlayer().getLocation();
        // A cost of 0 or below skips the charge; a failed withdrawal leaves task null and the
        // session untouched.
        if (cost > 0 && !UpgradeableSpawners.getPlugin().getEconomyIntegration().withdraw(session.getPlayer(), cost)) {
            this.task = null;
            return;
        }
        session.setPreviousDestination(this);
        this.task = Bukkit.getScheduler().runTaskLater(UpgradeableSpawners.getPlugin(), this::finish, WAIT_TICKS);
    }

    public void skipWait() {
        task.cancel();
        finish();
    }

    private void finish() {
        // Cleared before the movement check, so a teleport that is called off also stops being
        // pending.
        session.setPreviousDestination(null);
        Player player = session.getPlayer();
        if (player == null || moved(player.getLocation())) {
            return;
        }
        player.teleport(destination.toLocation());
        if (onArrival != null) {
            onArrival.run();
        }
    }

    private boolean moved(Location now) {
        // Compares world and block positions only, so turning or small steps inside the same block
        // do not count as moving.
        return now.getWorld() != start.getWorld() || now.getBlockX() != start.getBlockX() || now.getBlockY() != start.getBlockY() || now.getBlockZ() != start.getBlockZ();
    }
}
