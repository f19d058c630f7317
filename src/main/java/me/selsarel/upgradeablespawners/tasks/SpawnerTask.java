package me.selsarel.upgradeablespawners.tasks;

import java.util.concurrent.CopyOnWriteArrayList;

import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.scheduling.BukkitRepeatingTask;
import me.selsarel.upgradeablespawners.spawner.SpawnerImpl;

/**
 * Runs up to 30 spawners that share one tick interval.
 */
public final class SpawnerTask extends BukkitRepeatingTask {
    public final int interval;
    private final CopyOnWriteArrayList<SpawnerImpl> spawners = new CopyOnWriteArrayList<>();

    public SpawnerTask(int interval) {
        super(interval, interval);
        this.interval = interval;
    }

    public final boolean addSpawner(SpawnerImpl spawner) {
        // The size is checked before the duplicate check. So re-adding a spawner that is already
        // present on a full task returns false.
        if (spawners.size() >= 30) {
            return false;
        }

        spawners.addIfAbsent(spawner);
        spawner.tracker = this;
        return true;
    }

    public final CopyOnWriteArrayList<SpawnerImpl> getSpawners() {
        return spawners;
    }

    public final void removeSpawner(SpawnerImpl spawner) {
        if (spawners.remove(spawner)) {
            // The tracker is cleared only for a spawner this task held. Removing the last one
            // removes the task itself.
            spawner.tracker = null;

            if (spawners.isEmpty()) {
                UpgradeableSpawners.getPlugin().spawnTaskManager.removeTask(this);
            }
        }
    }

    @Override
    public final void run() {
        // Iteration works on a snapshot, so spawners added or removed during a run take effect on
        // the next run.
        for (SpawnerImpl spawner : spawners) {
            if (!spawner.isChunkLoaded()) {
                spawner.handleUnloaded();
                continue;
            }

            try {
                spawner.spawnEntities();
            } catch (Throwable th) {
                logError(th, "Failed to run spawn task for spawner: " + spawner.toString());
            }
        }
    }
}
