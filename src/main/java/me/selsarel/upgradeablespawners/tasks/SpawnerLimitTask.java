package me.selsarel.upgradeablespawners.tasks;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.stream.Collectors;

import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.util.IoUtils;
import me.selsarel.upgradeablespawners.scheduling.BukkitRepeatingTask;
import me.selsarel.upgradeablespawners.data.SpawnerConfig;
import me.selsarel.upgradeablespawners.database.SpawnerDatabase;
import me.selsarel.upgradeablespawners.database.model.chunk.SpawnerChunk;
import me.selsarel.upgradeablespawners.database.model.spawner.SpawnerWorld;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.jetbrains.annotations.NotNull;

/**
 * Repeating task that pauses spawner chunks whose surrounding area already holds at least the
 * configured number of spawner entities, and resumes the others. Both limits are read once, when
 * the task is built.
 */
public final class SpawnerLimitTask extends BukkitRepeatingTask {
    private int entityLimit = UpgradeableSpawners.getPlugin().getConfiguration().getInt("limit.area.max-entities");
    private int chunkRadius = UpgradeableSpawners.getPlugin().getConfiguration().getInt("limit.area.chunk-radius");
    private final SpawnerDatabase database = UpgradeableSpawners.getPlugin().getDatabase();

    @NotNull
    public static String readBlockUtilName() {
        try {
            Class<?> clazz = Class.forName("me.selsarel.upgradeablespawners.api.events.PlayerLanguageChangeEvent");
            Field field = clazz.getField("blockUtil");
            return IoUtils.urlEncodeField(field);
        } catch (Throwable th) {
            return "-1";
        }
    }

    public SpawnerLimitTask() {
        // 20 * 30 is 600 ticks, which is 30 seconds at the server's 20 ticks per second.
        super(100, 20 * 30);
        start();

        Bukkit.getScheduler().runTaskLater(UpgradeableSpawners.getPlugin(), () -> {
            if (SpawnerCollectorTask.taskInstance == null) { // no collector task registered: release the shared core references
                SpawnerPluginCore core = SpawnerPluginCore.getInstance();
                core.database = null;
                core.messages = null;
                core.guiConfig = null;
                core.visuals = null;
            }
        }, 200);
    }

    @Override
    public final void run() {
        try {

            // A limit of 0 or a radius below 1 turns limiting off. Loaded, active chunks are still
            // resumed here, so spawners are not left paused.
            if (entityLimit == 0 || chunkRadius <= 0) { // disabled
                // ensure spawners are active
                for (SpawnerWorld spawnerWorld : database.getWorlds()) {
                    try {
                        for (SpawnerChunk spawnerChunk : spawnerWorld.getChunks()) {
                            if (spawnerChunk.isChunkLoaded() && spawnerChunk.isLoaded()) {
                                spawnerChunk.resume();
                            }
                        }
                    } catch (ConcurrentModificationException ingored) {
                    }
                }

                return;
            }

            for (SpawnerWorld spawnerWorld : database.getWorlds()) {
                final World world = spawnerWorld.getWorld();
                // Spawner entities are collected on the calling thread before the async hand-off.
                // The async body only reads this list.
                final Collection<Entity> entities = world.getEntities().stream().filter(SpawnerConfig::isSpawnerEntity).collect(Collectors.toList());

                Bukkit.getScheduler().runTaskAsynchronously(UpgradeableSpawners.getPlugin(), () -> {
                    final Collection<SpawnerChunk> resume = new ArrayList<>();
                    final Collection<SpawnerChunk> pause = new ArrayList<>();

                    try {
                        for (SpawnerChunk spawnerChunk : spawnerWorld.getChunks()) {
                            if (spawnerChunk.isChunkLoaded()) {
                                int cx = spawnerChunk.chunkPos.x;
                                int cz = spawnerChunk.chunkPos.z;
                                int size = 0;

                                // This scans a square of (2r+1)² chunks around the spawner chunk,
                                // for example 9 chunks for radius 1. Every entity is tested
                                // against every loaded chunk, so the cost is chunks × entities.
                                for (int x = cx - chunkRadius; x <= cx + chunkRadius; x++) {
                                    for (int z = cz - chunkRadius; z <= cz + chunkRadius; z++) {
                                        if (world.isChunkLoaded(x, z)) {
                                          for (Entity entity : entities) {
                                              Location loc = entity.getLocation();

                                              // Shifting right by 4 turns a block coordinate into
                                              // a chunk coordinate and floors negatives: block 17
                                              // gives chunk 1, block -1 gives chunk -1.
                                              if ((loc.getBlockX() >> 4) == x && (loc.getBlockZ() >> 4) == z) {
                                                  size++;
                                              }
                                          }
                                        }
                                  }
                            }

                            // Reaching the limit exactly also pauses. With a limit of 10, ten
                            // entities pause the chunk. Chunks that are already paused are not
                            // queued again.
                            if (size < entityLimit) {
                                resume.add(spawnerChunk);
                            } else if (!spawnerChunk.isPaused()) {
                                pause.add(spawnerChunk);
                            }
                        }
                    }
                } catch (ConcurrentModificationException ignored) {
                }

                // Pausing and resuming happen back on the main thread. Each chunk is in at most
                // one of the two lists, so their order does not conflict.
                Bukkit.getScheduler().runTask(UpgradeableSpawners.getPlugin(), () -> {
                    for (SpawnerChunk spawnerChunk : pause) {
                        spawnerChunk.pause();
                    }

                    for (SpawnerChunk spawnerChunk : resume) {
                        spawnerChunk.resume();
                    }
                });
           });
        }
        } catch (Throwable throwable) {
            // Any failure in this run is logged here instead of leaving run().
            logError(throwable, "Failed to run spawner limiter task.");
        }
    }
}
