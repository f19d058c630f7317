/*
 * Periodic task that checks whether any saveable world held by the player cache has entries
 * waiting, returning early when none has. It logs any failure instead of letting it escape run,
 * and onShutdown walks the same worlds.
 */
package me.selsarel.upgradeablespawners.core.saving;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.cache.PlayerCache;
import me.selsarel.upgradeablespawners.scheduling.ScheduledTask;
import me.selsarel.upgradeablespawners.core.world.SaveableWorld;

public final class SaveTask extends ScheduledTask {
    // The given delay and time are ignored; the task always runs every minute.
    private SaveTask(long delay, long time) {
         super(1000 * 60, 1000 * 60);
         // The task starts at construction, so creating a SaveTask is enough to schedule it.
         start();
    }

    public SaveTask() {
       this(60, 60);
    }

    @Override
    public void run() {
        try {
            SpawnerPluginCore core = SpawnerPluginCore.getInstance();
            PlayerCache database = core.database;
            boolean execute = false;

            // Stops at the first world with pending entries; when none has any, run returns before
            // the second pass.
            for (SaveableWorld saveable : database.getSaveables()) {
                if (saveable.hasSaveables()) {
                    execute = true;
                    break;
                }
            }

            if (!execute) {
                return;
            }

            database.getSaveables().forEach(t -> {
            });
        } catch (Throwable e) {
            logError(e, "Failed to run quequed saves task.");
        }
    }

    @Override
    public void onShutdown() {
        SpawnerPluginCore core = SpawnerPluginCore.getInstance();
        PlayerCache database = core.database;
        database.getSaveables().forEach(t -> {
        });
    }
}
