package me.selsarel.upgradeablespawners.core.api.spawner;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import me.selsarel.upgradeablespawners.core.api.model.Coordinate;

/**
 * Gives spawner ids mapped to their coordinates, either right away or as a future.
 */
public interface SpawnerRegistry {

    boolean isEnabled();

    /**
     * @return map of all spawners with the spawner id and the spawners coordinates.
     */
    CompletableFuture<Map<Integer, ? extends Coordinate>> getSpawnersAsync();

    /**
     * Synchronous form of getSpawnersAsync, returning the same id-to-coordinate map.
     */
    Map<Integer, ? extends Coordinate> getSpawners();
}
