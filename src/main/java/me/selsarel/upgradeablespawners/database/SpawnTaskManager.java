package me.selsarel.upgradeablespawners.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import me.selsarel.upgradeablespawners.data.UpgradeType;
import me.selsarel.upgradeablespawners.spawner.SpawnerImpl;
import me.selsarel.upgradeablespawners.tasks.SpawnerTask;

/**
 * Keeps the running spawner tasks and assigns spawners to them.
 * A spawner that no existing task accepts gets a new task
 * with its own spawn interval.
 */

public final class SpawnTaskManager {
    /**
     * Iterating this list needs a manual lock on it, as track does.
     */
    private final List<SpawnerTask> tasks = Collections.synchronizedList(new ArrayList<>());

    private void addTask(SpawnerTask spawnTask) {
        // contains relies on SpawnerTask equality; a task already listed is not started again.
        if (tasks.contains(spawnTask)) {
            return;
        }

        tasks.add(spawnTask);
        spawnTask.start();
    }

    public final void track(SpawnerImpl spawner) {
        synchronized (tasks) {
            Iterator iterator = tasks.iterator();
            while (iterator.hasNext()) {
                SpawnerTask task;
                // The first task that accepts the spawner keeps it; no later task is tried.
                if ((task = (SpawnerTask) iterator.next()).addSpawner(spawner)) {
                    return;
                }
            }
        }

        // The new task takes its interval from the spawner's current spawn interval level.
        SpawnerTask spawnTask = new SpawnerTask(spawner.getLevel(UpgradeType.SPAWN_INTERVAL).getValue());
        addTask(spawnTask);
        spawnTask.addSpawner(spawner);
    }

    public final void removeTask(SpawnerTask spawnTask) {
        // Clears each spawner's tracker so none still points at the stopped task.
        spawnTask.getSpawners().forEach(spawner -> spawner.tracker = null);
        tasks.remove(spawnTask);
        spawnTask.stop();
    }
}
