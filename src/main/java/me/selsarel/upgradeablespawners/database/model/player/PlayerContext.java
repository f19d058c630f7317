/*
 * Tracks the spawner ids a player owns, grouped under world keys that end in "_spawners", and
 * resolves them to coordinates through the plugin database. Adding a spawner files its id under
 * the spawner's key and raises saveState. getSpawners reads only spawners already held in a
 * world's read chunks, while getSpawnersAsync also reads missing ones from storage and finishes
 * once every read has finished. isEnabled compares the cached lookup with the stored id count to
 * tell whether all of them are in memory.
 */
package me.selsarel.upgradeablespawners.database.model.player;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.api.player.SpawnerPlayer;
import me.selsarel.upgradeablespawners.core.api.model.Coordinate;
import me.selsarel.upgradeablespawners.core.api.spawner.SpawnerRegistry;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;
import me.selsarel.upgradeablespawners.database.SpawnerDatabase;
import me.selsarel.upgradeablespawners.database.model.spawner.SpawnerWorld;
import me.selsarel.upgradeablespawners.spawner.SpawnerImpl;
import me.selsarel.upgradeablespawners.storage.model.world.SpawnerCoordinate;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.jetbrains.annotations.NotNull;

/**
 * A player's stored data: the ids of the spawners they own, per world key ("<world>_spawners").
 */
public final class PlayerContext extends PlayerSession implements SpawnerPlayer, SpawnerRegistry {
    private final Map<String, Set<Integer>> spawners = new HashMap<>();
    /**
     * Nonzero while spawners were added since the context was created or loaded.
     */
    private int saveState;

    public PlayerContext(@NotNull UUID uid) {
        super(uid);
    }

    /**
     * The live map, world key to spawner ids.
     */
    public Map<String, Set<Integer>> getSpawnerMap() {
        return this.spawners;
    }

    public void addSpawner(SpawnerImpl spawner) {
        // Ids sit in a set, so adding the same spawner twice stores one id but still raises
        // saveState.
        this.spawners.computeIfAbsent(spawner.getSpawnersKey(), key -> new HashSet<>()).add(spawner.getId());
        this.saveState++;
    }

    public int getSaveState() {
        return this.saveState;
    }

    public int getSpawnerCount() {
        // Counts ids in every world key, including keys whose world is not loaded or not cached.
        int count = 0;
        for (Set<Integer> ids : this.spawners.values()) {
            count += ids.size();
        }
        return count;
    }

    public Collection<Integer> getSpawnerIds() {
        List<Integer> ids = new ArrayList<>();
        this.spawners.values().forEach(ids::addAll);
        return ids;
    }

    /**
     * True when every spawner of this player is in a cached world, so getSpawners has them all.
     */
    @Override
    public boolean isEnabled() {
        // Example: three stored ids, one of them in a world the server lacks, give 2 against 3, so
        // this is false.
        return getSpawners().size() == getSpawnerCount();
    }

    /**
     * The coordinates of this player's spawners held in cached worlds.
     */
    @Override
    public Map<Integer, SpawnerCoordinate> getSpawners() {
        Map<Integer, SpawnerCoordinate> coordinates = new HashMap<>();
        SpawnerDatabase database = UpgradeableSpawners.getPlugin().getDatabase();

        this.spawners.forEach((key, ids) -> {
            SpawnerWorld world = getWorld(database, key);
            // Keys with no server world or no world data are skipped, so their ids appear in
            // neither result.
            if (world == null) return;

            for (int id : ids) {
                SpawnerImpl spawner = world.getSpawnerById(id);
                // Ids not found in the world's read chunks are left out rather than mapped to
                // null.
                if (spawner != null) coordinates.put(id, spawner.getSpawnerCoordinate());
            }
        });
        return coordinates;
    }

    /**
     * Like getSpawners, with the spawners not cached read from storage.
     */
    @Override
    public CompletableFuture<Map<Integer, ? extends Coordinate>> getSpawnersAsync() {
        Map<Integer, SpawnerCoordinate> coordinates = new HashMap<>();
        List<CompletableFuture<Void>> loads = new ArrayList<>();
        SpawnerDatabase database = UpgradeableSpawners.getPlugin().getDatabase();

        this.spawners.forEach((key, ids) -> {
            SpawnerWorld world = getWorld(database, key);
            if (world == null) return;

            for (int id : ids) {
                SpawnerImpl spawner = world.getSpawnerById(id);
                // A spawner already in memory needs no read; every other id is read from storage
                // separately.
                CompletableFuture<SpawnerImpl> load = spawner != null ? CompletableFuture.completedFuture(spawner) : database.loadSpawner(world, id);
                loads.add(load.thenAccept(loaded -> {
                    // A read that completes with null is left out of the result.
                    if (loaded == null) return;
                    // Read callbacks can finish on different threads, so puts into the shared map
                    // are serialized.
                    synchronized (coordinates) {
                        coordinates.put(id, loaded.getSpawnerCoordinate());
                    }
                }));
            }
        });
        // allOf waits for every read and fails if any read fails; with no ids it completes at once
        // with an empty map.
        return CompletableFuture.allOf(loads.toArray(new CompletableFuture[0])).thenApply(done -> coordinates);
    }

    private static SpawnerWorld getWorld(SpawnerDatabase database, String key) {
        // Strips the "_spawners" suffix: the key "world_nether_spawners" gives the world name
        // "world_nether".
        World world = Bukkit.getWorld(key.substring(0, key.length() - "_spawners".length()));
        return world == null ? null : database.getWorldData(world);
    }
}
