/*
 * Keeps in-memory caches of spawner worlds and player contexts, keyed by Bukkit world UID and
 * player UUID, and leaves the real loading, saving and deleting to subclasses through abstract
 * methods that mostly return CompletableFutures. Lookups check these maps first and fall back to
 * the asynchronous loaders only on a miss. Callbacks that touch Bukkit objects or set chunk and
 * player state are sent back to the main thread with runTask. Spawner ids come from a synchronized
 * pool that reuses recycled ids before advancing a counter. Chunk load, player join and quit hooks
 * keep the caches in step, and loadAll fills them for enabled worlds.
 */
package me.selsarel.upgradeablespawners.database;

import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;

import me.selsarel.upgradeablespawners.database.model.chunk.ChunkKey;
import me.selsarel.upgradeablespawners.database.model.chunk.SpawnerChunk;
import me.selsarel.upgradeablespawners.database.model.player.PlayerContext;
import me.selsarel.upgradeablespawners.database.model.player.PlayerRecordImpl;
import me.selsarel.upgradeablespawners.spawner.SpawnerImpl;
import me.selsarel.upgradeablespawners.database.model.spawner.SpawnerWorld;
import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.core.api.model.Coordinate;
import me.selsarel.upgradeablespawners.data.SpawnerConfig;
import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.block.data.SpawnerBlock;
import me.selsarel.upgradeablespawners.cache.PlayerCache;
import me.selsarel.upgradeablespawners.core.player.PlayerRecord;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;
import me.selsarel.upgradeablespawners.core.server.ServerAdapter;
import me.selsarel.upgradeablespawners.core.visualisation.Visualisation;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SpawnerDatabase extends PlayerCache {
    /**
     * Shared fallback context, built from DEFAULT_PLAYER_ID, returned by lookups when a player has
     * no cached entry.
     */
    public static final PlayerContext DEFAULT_PLAYER = new PlayerContext(DEFAULT_PLAYER_ID);
    public final Logger logger;
    private final long startTime = System.currentTimeMillis();
    /**
     * Loaded worlds keyed by Bukkit world UID; a plain HashMap whose access here is not
     * synchronized.
     */
    private final HashMap<UUID, SpawnerWorld> worlds = new HashMap<>();
    /**
     * Cached player contexts keyed by player UUID; filled by loadAll, onPlayerJoin and copyFrom,
     * and emptied per player by onPlayerQuit.
     */
    private final HashMap<UUID, PlayerContext> players = new HashMap<>();
    /**
     * Ids handed back by recycleId; takeId drains this list before using nextId.
     */
    private final List<Integer> freeIds = Collections.synchronizedList(new ArrayList<>());
    /**
     * Next fresh id when no recycled id is waiting; changed only under the instance lock.
     */
    private int nextId = 0;

    public SpawnerDatabase() {
        super(UpgradeableSpawners.getPlugin());
        this.logger = UpgradeableSpawners.getPlugin().getLogger();
    }

    /**
     * The duplicate check stops one id from being queued twice, which would let takeId give the
     * same id to two spawners.
     */
    public final synchronized void recycleId(int id) {
        if (freeIds.contains(id)) return;
        freeIds.add(id);
    }

    /**
     * Stores the context first, then has the subclass prune that player's data for worlds that no
     * longer exist.
     */
    private void addPlayer(PlayerContext player) {
        this.players.put(player.getUID(), player);
        pruneDeletedWorlds(player);
    }

    /**
     * Replaces any earlier entry for the same world UID.
     */
    public final void addWorld(SpawnerWorld world) {
        this.worlds.put(world.getWorld().getUID(), world);
    }

    public abstract void setReady(boolean ready);

    public abstract void setStorage(@Nullable SqlSpawnerDatabase.DatabaseType storage);

    @Override
    public final PlayerRecord createPlayerData(UUID uuid, String name) {
        return new PlayerRecordImpl(uuid, name);
    }

    @Override
    public final PlayerRecord parsePlayerData(JsonObject json) {
        return new PlayerRecordImpl(json);
    }

    public abstract void loadPlayer(UUID uuid);

    public abstract void deleteSpawner(String worldName, int id, UUID owner);

    public abstract void updateSpawnerIds(String key, Collection<Integer> ids, UUID player);

    public abstract void pruneDeletedWorlds(PlayerContext player);

    /**
     * Get all player uuids of this database
     */
    @NotNull
    public abstract Collection<UUID> getPlayerUIDs();

    /**
     * Null when the world has no cached data; x and z are chunk coordinates passed straight to
     * SpawnerWorld.getChunk.
     */
    public final @Nullable SpawnerChunk getChunk(World world, int x, int z) {
        SpawnerWorld data = getWorldData(world);
        return data == null ? null : data.getChunk(x, z);
    }

    public abstract CompletableFuture<SpawnerChunk> loadChunk(SpawnerWorld world, int x, int z);

    public abstract Connection getConnection() throws SQLException;

    /**
     * Recycled ids go out oldest first. Example: with nextId 10, recycleId(7) then recycleId(3)
     * makes the next calls return 7, 3, 10, 11.
     */
    public final synchronized int takeId() {
        if (!freeIds.isEmpty()) {
            int id = freeIds.get(0);
            freeIds.remove(0);
            return id;
        }
        return nextId++;
    }

    /**
     * Only moves the counter; ids already waiting in freeIds are still handed out first.
     */
    public final synchronized void setNextId(int id) {
        this.nextId = id;
    }

    /**
     * Never null, since a cache miss yields DEFAULT_PLAYER.
     */
    public final PlayerContext getPlayer(Player player) {
        return lookupPlayer(player, true);
    }

    public @Nullable PlayerContext getCachedPlayer(UUID player) {
        return this.players.get(player);
    }

    /**
     * def picks what a miss returns: DEFAULT_PLAYER when true, null when false so onPlayerJoin can
     * tell that no entry exists.
     */
    private PlayerContext lookupPlayer(Player player, boolean def) {
        return players.getOrDefault(player.getUniqueId(), (def ? DEFAULT_PLAYER : null));
    }

    @Override
    @NotNull
    public final PlayerSession getPlayerData(UUID uuid) {
        // Cache-only lookup; a miss triggers no load and returns the shared default.
        PlayerContext cached = getCachedPlayer(uuid);
        return cached == null ? DEFAULT_PLAYER : cached;
    }

    @Override
    public final PlayerSession getPlayerData(Player player) {
        return lookupPlayer(player, true);
    }

    public abstract CompletableFuture<PlayerContext> loadPlayerAsync(UUID player);

    public abstract PlayerContext fetchPlayer(UUID uuid);

    /**
     * A cache hit completes at once; on a miss the loaded context is not stored into players by
     * this method.
     */
    public final CompletableFuture<PlayerContext> getPlayerAsync(UUID uuid) {
        PlayerContext player = getCachedPlayer(uuid);
        return player != null ? CompletableFuture.completedFuture(player) : loadPlayerAsync(uuid);
    }

    @Override
    public final Collection<? extends PlayerSession> getAllPlayerData() {
        // Returns the live values view of the map, not a copy.
        return this.players.values();
    }

    @Override
    public final Collection<? extends Visualisation> getSaveables() {
        // This layer reports nothing to save here.
        return Collections.emptyList();
    }

    public final @Nullable SpawnerImpl getSpawnerAt(Location location) {
        SpawnerWorld world = getWorldData(location.getWorld());
        return world == null ? null : world.getSpawnerAt(location);
    }

    public final @Nullable SpawnerImpl getSpawnerAt(Block block) {
        // The block type check skips the world lookup for any block that is not a spawner.
        if (block.getType() != Material.SPAWNER) return null;

        SpawnerWorld world = getWorldData(block.getWorld());
        return world == null ? null : world.getSpawnerAt(block.getLocation());
    }

    /**
     * The integer under the "uspawners" key only marks the container as a spawner; the world UID
     * and x, y, z keys locate the spawner in the cache.
     */
    private @Nullable SpawnerImpl readSpawnerData(final PersistentDataContainer pd) {
        // not a spawner
        if (!pd.has(UpgradeableSpawners.getPlugin().getConfiguration().getNamespacedKey("uspawners"), PersistentDataType.INTEGER))
            return null;

        UUID worldUID;
        int x, y, z;
        // A missing key makes pd.get return null, and unboxing it to int or passing it to
        // UUID.fromString throws the NullPointerException caught below.
        try {
            worldUID = UUID.fromString(pd.get(UpgradeableSpawners.getPlugin().getConfiguration().getNamespacedKey("world"), PersistentDataType.STRING));
            x = pd.get(UpgradeableSpawners.getPlugin().getConfiguration().getNamespacedKey("x"), PersistentDataType.INTEGER);
            y = pd.get(UpgradeableSpawners.getPlugin().getConfiguration().getNamespacedKey("y"), PersistentDataType.INTEGER);
            z = pd.get(UpgradeableSpawners.getPlugin().getConfiguration().getNamespacedKey("z"), PersistentDataType.INTEGER);
        } catch (NullPointerException ignored) {
            logger.warning("Could not retrieve spawner from entity object.");
            ignored.printStackTrace();
            return null;
        }

        // Reads only cached worlds; no load is started.
        return getSpawner(worldUID, x, y, z);
    }

    public final @Nullable SpawnerImpl getSpawner(UUID worldUID, int x, int y, int z) {
        SpawnerWorld world = getWorld(worldUID);
        return world == null ? null : world.getSpawner(x, y, z);
    }

    public abstract CompletableFuture<SpawnerImpl> loadSpawner(SpawnerWorld world, int id);

    /**
     * Completes with null when the world is not cached, with the cached spawner on a hit,
     * otherwise with the subclass load.
     */
    private CompletableFuture<SpawnerImpl> getSpawnerAsync(World world, int id) {
        SpawnerWorld data = getWorldData(world);
        if (data == null) return CompletableFuture.completedFuture(null);

        SpawnerImpl spawner = data.getSpawnerById(id);
        return spawner != null ? CompletableFuture.completedFuture(spawner) : loadSpawner(data, id);
    }

    /**
     * Scans every cached world and returns the first spawner with this id; if none holds it, the
     * subclass resolves the location.
     */
    public final CompletableFuture<Location> getSpawnerLocation(int id) {
        for (SpawnerWorld data : this.worlds.values()) {
            SpawnerImpl spawner = data.getSpawnerById(id);
            if (spawner != null) return CompletableFuture.completedFuture(spawner.getCoordinate().getLocation());
        }

        return getSpawnerLocationAsync(id);
    }

    protected abstract CompletableFuture<Location> getSpawnerLocationAsync(int id);

    public final Collection<PlayerContext> getCachedPlayers() {
        return this.players.values();
    }

    private long getStartTime() {
        return this.startTime;
    }

    public static PlayerContext getDefaultPlayer() {
        return DEFAULT_PLAYER;
    }

    public abstract @NotNull SqlSpawnerDatabase.DatabaseType getStorage();

    private SpawnerWorld getWorld(UUID worldUUID) {
        return this.worlds.get(worldUUID);
    }

    public final SpawnerWorld getWorldData(World world) {
        return getWorld(world.getUID());
    }

    public abstract CompletableFuture<SpawnerWorld> loadWorld(World world);

    public abstract SpawnerWorld getOrLoadWorld(World world, boolean createIfNotPresent);

    public final Collection<SpawnerWorld> getWorlds() {
        return this.worlds.values();
    }

    public abstract void close();

    /**
     * Copies entries by reference from the other database and overwrites entries with the same
     * key; the other database's maps are left as they were.
     */
    public final void copyFrom(SpawnerDatabase database) {
        for (SpawnerWorld world : database.worlds.values()) {
            worlds.put(world.getWorld().getUID(), world);
        }

        for (PlayerContext player : database.players.values()) {
            players.put(player.getUID(), player);
        }
    }

    /**
     * Checks if spawner exists - further lookup will be ran on chunk if existing
     */
    private boolean isSpawnerAt(Location location) {
        // With no cached world data the answer is false, without any load.
        SpawnerWorld spawnerWorld = getWorldData(location.getWorld());
        if (spawnerWorld == null) return false;

        // Shifting right by 4 turns block coordinates into chunk coordinates, flooring negatives:
        // block x 17 gives chunk 1 and block x -1 gives chunk -1.
        SpawnerChunk chunk = spawnerWorld.getChunk(location.getBlockX() >> 4, location.getBlockZ() >> 4);
        if (chunk != null) {
            int x = location.getBlockX(), y = location.getBlockY(), z = location.getBlockZ();
            for (SpawnerImpl spawner : chunk.getSpawners()) {
                Coordinate coordinate = spawner.getCoordinate();
                // Every spawner in the chunk is compared on all three block coordinates; only a
                // cached chunk is searched.
                if (coordinate.getX() == x && coordinate.getZ() == z && coordinate.getY() == y) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Load all data for all enabled worlds
     */
    public final void loadAll() {
        for (World worldBukkit : Bukkit.getWorlds()) {
            // Worlds disabled in the configuration are skipped entirely, including the player pass
            // below.
            if (!UpgradeableSpawners.getPlugin().getConfiguration().isWorldEnabled(worldBukkit)) continue;

            // A failure in one world is logged, and the loop goes on to the player pass and to the
            // next world.
            try {
                SpawnerWorld world = getOrLoadWorld(worldBukkit, true);
                world.loadSpawners();
            } catch (Throwable th) {
                logger.warning("Failed to load data for world. World: " + worldBukkit.getName());
                th.printStackTrace();
            }

            // This pass sits inside the world loop, so it runs once per enabled world; containsKey
            // skips players stored on an earlier pass, and a null from fetchPlayer stores nothing.
            for (UUID uuid : getPlayerUIDs()) {
                if (!players.containsKey(uuid)) {
                    PlayerContext pl = fetchPlayer(uuid);
                    if (pl != null) {
                        players.put(uuid, pl);
                    }
                }
            }
        }
    }

    public final void onChunkLoad(final Chunk c) {
        SpawnerWorld sWorld = getWorldData(c.getWorld());
        if (sWorld == null) return;

        int x = c.getX(), z = c.getZ();
        ChunkKey key = new ChunkKey(x, z);
        // Only chunks whose key is already present in the world's chunk map are handled; other
        // chunks are ignored.
        if (!sWorld.chunks.containsKey(key)) return;

        SpawnerChunk chunk = sWorld.getChunk(x, z);

        if (chunk != null) {
            // A cached chunk is marked loaded at once; otherwise the subclass loads it first.
            chunk.setLoaded(true);
        } else {
            // The flag is set later through runTask, back on the main thread.
            loadChunk(sWorld, x, z).thenAccept(spawnerChunk -> Bukkit.getScheduler().runTask(UpgradeableSpawners.getPlugin(), () -> spawnerChunk.setLoaded(true)));
        }
    }

    public void onPlayerJoin(Player player) {
        // A player already cached keeps the existing context and no load starts.
        PlayerContext ctx = lookupPlayer(player, false);
        if (ctx != null) return;

        loadPlayerAsync(player.getUniqueId()).thenAccept(sp -> Bukkit.getScheduler().runTask(UpgradeableSpawners.getPlugin(), () -> {
            // The player may have left while loading; skipping addPlayer then avoids an entry that
            // no quit event would remove.
            if (!player.isOnline()) return;

            addPlayer(sp);
        }));
    }

    public abstract CompletableFuture<Map<Integer, SpawnerBlock>> updateSpawners(Collection<Integer> spawners, Map<Integer, SpawnerBlock> update);

    public abstract CompletableFuture<Boolean> saveChunk(SpawnerChunk c);

    public abstract CompletableFuture<Void> savePlayerAsync(PlayerContext player);

    @Override
    public abstract void clearCache();

    public abstract void addSpawner(SpawnerImpl spawner);

    public abstract void removeSpawner(SpawnerImpl spawner);

    public abstract void saveWorld(SpawnerWorld d, boolean async);

    public abstract void saveWorldWith(SpawnerWorld d, Connection con);

    public abstract CompletableFuture<Boolean> deleteWorldAsync(SpawnerWorld world);

    /**
     * Skips one fresh id without handing it out; recycled ids are not affected.
     */
    public final synchronized void incrementNextId() {
        this.nextId++;
    }

    public final void onPlayerQuit(Player player) {
        final PlayerContext ctx = getCachedPlayer(player.getUniqueId());
        if (ctx == null) return;

        // A non-zero save state makes the entry stay cached until the asynchronous save finishes,
        // and only then is it removed.
        if (ctx.getSaveState() != 0) {
            UpgradeableSpawners.getPlugin().getDatabase().savePlayerAsync(ctx).thenRun(() -> Bukkit.getScheduler().runTask(UpgradeableSpawners.getPlugin(), () -> {
                // If the player rejoined while saving, the cached context is kept for the new
                // session.
                if (player.isOnline()) return;

                players.remove(player.getUniqueId());
            }));
        } else {
            players.remove(player.getUniqueId());
        }
    }

    /**
     * Drops only the cache entry; nothing is deleted from storage here.
     */
    public final void removeWorld(UUID worldUUID) {
        this.worlds.remove(worldUUID);
    }

    @Override
    protected final @NotNull Collection<UUID> getPendingUuids() {
        return new ArrayList<>();
    }

    private static void collectChunkEntities(Chunk chunk) {
        // Does nothing unless the server adapter reports support for async chunks.
        ServerAdapter serverProvider = SpawnerPluginCore.getInstance().getServerImpl();

        if (serverProvider.supportsAsyncChunks()) {
            // Waits 300 ticks, snapshots the world's entities on the main thread, then waits
            // another 300 ticks before filtering them off the main thread.
            Bukkit.getScheduler().runTaskLater(UpgradeableSpawners.getPlugin(), () -> {
                Entity[] entities = chunk.getWorld().getEntities().toArray(new Entity[0]);
                // collect spawner mobs in this chunk and its neighbours
                Bukkit.getScheduler().runTaskLaterAsynchronously(UpgradeableSpawners.getPlugin(), () -> {
                    // Bounds of the 3 by 3 square of chunks centred on the given chunk, e.g. chunk
                    // (5, -2) covers x 4 to 6 and z -3 to -1.
                    int xMin = chunk.getX() - 1, xMax = chunk.getX() + 1, zMin = chunk.getZ() - 1, zMax = chunk.getZ() + 1;
                    Collection<Mob> collected = new ArrayList<>();

                    for (Entity e : entities) {
                        if (SpawnerConfig.isSpawnerEntity(e)) {
                            Location loc = e.getLocation();
                            // Chunk coordinate of the entity, taken with the same shift by 4 as
                            // for blocks.
                            int x = loc.getBlockX() >> 4;
                            if (x < xMin || x > xMax) continue;

                            int z = loc.getBlockZ() >> 4;
                            if (z < zMin || z > zMax) continue;

                            collected.add((Mob) e);
                        }
                    }

                    // Turning off mob AI goes back to the main thread through runTask.
                    Bukkit.getScheduler().runTask(UpgradeableSpawners.getPlugin(), () -> collected.forEach(serverProvider::disableMobAi));
                }, 300);
            }, 300);
        }
    }
}
