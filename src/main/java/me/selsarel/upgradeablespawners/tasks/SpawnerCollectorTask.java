package me.selsarel.upgradeablespawners.tasks;

import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.NoSuchElementException;

import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.saving.SaveTask;
import me.selsarel.upgradeablespawners.saving.Saveable;
import me.selsarel.upgradeablespawners.scheduling.RunnableTask;
import me.selsarel.upgradeablespawners.database.model.chunk.SpawnerChunk;
import me.selsarel.upgradeablespawners.spawner.SpawnerImpl;
import me.selsarel.upgradeablespawners.database.model.spawner.SpawnerWorld;

import org.jetbrains.annotations.Nullable;

/**
 * Collects every spawner in every world whose save is due.
 */
public final class SpawnerCollectorTask extends SaveTask {
    /**
     * SpawnerLimitTask checks whether this is null to decide whether to release shared core
     * references.
     */
    @Nullable
    public static RunnableTask taskInstance = null;

    @Override
    public final void collectSaveables(List<Saveable> list) {
        for (SpawnerWorld spawnerWorld : UpgradeableSpawners.getPlugin().getDatabase().getWorlds()) {
            try {
                for (SpawnerChunk spawnerChunk : spawnerWorld.getChunks()) {
                    for (SpawnerImpl spawner : spawnerChunk.getSpawners()) {
                        if (isSaveDue(spawner)) {
                            list.add(spawner);
                        }
                    }
                }
            } catch (ConcurrentModificationException | NoSuchElementException ignore) {
            }
        }
    }
}
