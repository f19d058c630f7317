/*
 * Keeps spawner worlds, spawner rows and each player's per-world spawner id sets in three SQL
 * tables behind a HikariCP pool. connect or connectAndLoad must run first: it opens the pool,
 * creates the tables and rebuilds the free-id list, and until then getConnection throws. query
 * runs a task on the caller's thread, while run queues it on a single daemon thread, so queued
 * writes apply in submission order. Methods that queue work copy the mutable cached data on the
 * caller's thread first, and the cache (worlds, players) is edited right away while the database
 * catches up. setReady(false) drains the queue and closes the pool.
 */
package me.selsarel.upgradeablespawners.database;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.api.spawner.SpawnerSetting;
import me.selsarel.upgradeablespawners.core.block.data.SpawnerBlock;
import me.selsarel.upgradeablespawners.data.SpawnerConfig;
import me.selsarel.upgradeablespawners.database.model.chunk.ChunkKey;
import me.selsarel.upgradeablespawners.database.model.chunk.SpawnerChunk;
import me.selsarel.upgradeablespawners.database.model.player.PlayerContext;
import me.selsarel.upgradeablespawners.database.model.spawner.SpawnerWorld;
import me.selsarel.upgradeablespawners.spawner.SpawnerImpl;
import me.selsarel.upgradeablespawners.storage.model.world.SpawnerCoordinate;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps worlds, spawners and the players' spawner ids in SQL, through a HikariCP pool on SQLite
 * (database.db in the data folder) or MySQL/MariaDB, as database.type in config.yml says. Reads
 * run on the calling thread; writes and the async loads run in order on one database thread.
 */
public class SqlSpawnerDatabase extends SpawnerDatabase {
    /**
     * Each statement uses IF NOT EXISTS, so connect can run on an existing database. In players,
     * ids holds a JSON array of spawner ids, and spawner_key is the world name plus "_spawners".
     * The primary key (uuid, spawner_key) is what lets REPLACE in writeIds overwrite a player's
     * row for one world.
     */
    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS worlds (uuid VARCHAR(36) PRIMARY KEY, name VARCHAR(128) NOT NULL)",
            "CREATE TABLE IF NOT EXISTS spawners (id INT PRIMARY KEY, world VARCHAR(36) NOT NULL, x INT NOT NULL, y INT NOT NULL, z INT NOT NULL,"
                    + " cx INT NOT NULL, cz INT NOT NULL, owner VARCHAR(36) NOT NULL, entity VARCHAR(64) NOT NULL, levels TEXT NOT NULL,"
                    + " entities TEXT NOT NULL, trusted TEXT NOT NULL, settings TEXT NOT NULL, counter INT NOT NULL, period_start BIGINT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS players (uuid VARCHAR(36) NOT NULL, spawner_key VARCHAR(160) NOT NULL, ids TEXT NOT NULL, PRIMARY KEY (uuid, spawner_key))"
    };
    /**
     * The column order must match the 15 values toRow builds and the 15 placeholders in
     * writeSpawners, because values are bound by position.
     */
    private static final String SPAWNER_COLUMNS = "id, world, x, y, z, cx, cz, owner, entity, levels, entities, trusted, settings, counter, period_start";

    /**
     * A single thread runs queued tasks one at a time in order, which the barrier in setReady
     * relies on. Being a daemon, it does not keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "UpgradeableSpawners database");
        thread.setDaemon(true);
        return thread;
    });
    @Nullable
    private DatabaseType storage;
    @Nullable
    private HikariDataSource dataSource;

    /**
     * Connects to the source (null: the one config.yml names), creates the tables and loads every
     * enabled world.
     */
    public final void connectAndLoad(@Nullable Source source) throws SQLException {
        // With a null source, storage is either the type given to setStorage or, if none was set,
        // database.type from the config.
        connect(source != null ? source : new Source(storage));
        loadAll();
    }

    /**
     * Connects to the storage set by setStorage (none: database.type) with the settings in
     * config.yml and creates the tables.
     */
    public final void connect() throws SQLException {
        connect(new Source(storage));
    }

    private void connect(Source source) throws SQLException {
        this.storage = source.type;
        // The pool must be set before getConnection on the next line, which throws while
        // dataSource is null.
        this.dataSource = source.open();

        try (Connection con = getConnection(); Statement st = con.createStatement()) {
            for (String table : TABLES) {
                st.execute(table);
            }

            // Ids below the highest stored one that no spawner holds are handed out first.
            int next = 0;
            // Worked example: stored ids 0, 1 and 4. Ids 0 and 1 each just advance next (to 1,
            // then 2). At id 4 the inner loop recycles 2 and 3, then next becomes 5, so
            // setNextId(5). With an empty table, next stays 0.
            try (ResultSet rs = st.executeQuery("SELECT id FROM spawners ORDER BY id")) {
                while (rs.next()) {
                    for (int id = rs.getInt(1); next < id; next++) {
                        recycleId(next);
                    }
                    next++;
                }
            }
            setNextId(next);
        }
    }

    /**
     * Ends the setup: the connections it opened are released, later work opens what it needs
     * through getConnection.
     */
    @Override
    public void close() {
        if (dataSource != null) {
            // Soft eviction closes idle connections and retires in-use ones when they are
            // returned. The pool stays open, so later getConnection calls still work.
            dataSource.getHikariPoolMXBean().softEvictConnections();
        }
    }

    @Override
    public Connection getConnection() throws SQLException {
        if (dataSource == null) throw new SQLException("Not connected to the database.");
        return dataSource.getConnection();
    }

    /**
     * Writes every cached world and player. Not ready: the pending writes are finished and the
     * pool is closed.
     */
    @Override
    public void setReady(boolean ready) {
        // Before any connect, or after setReady(false) has closed the pool, this returns without
        // saving anything.
        if (dataSource == null) return;

        // The lists are copied first so that iterating them is not affected by changes to the
        // cache while the saves are queued.
        for (SpawnerWorld world : new ArrayList<>(getWorlds())) {
            saveWorld(world, true);
        }
        for (PlayerContext player : new ArrayList<>(getCachedPlayers())) {
            savePlayerAsync(player);
        }
        // The database thread runs in order, so this waits for every write queued before it.
        run(con -> null).handle((result, error) -> null).join();
        // handle swallows any failure of the empty task, so join only blocks and never throws
        // here. That empty task still borrows a connection, so it also needs the pool.
        if (ready) return;

        // Order matters: the executor is shut down only after the barrier, then the pool is closed
        // and cleared, after which getConnection throws.
        executor.shutdown();
        dataSource.close();
        dataSource = null;
    }

    @Override
    public void setStorage(@Nullable DatabaseType storage) {
        this.storage = storage;
    }

    @Override
    public @NotNull DatabaseType getStorage() {
        // With no type set, the type is read from the config each time and is not stored.
        return storage != null ? storage : new Source(null).type;
    }

    @Override
    public void loadData() {
        loadAsync();
    }

    @Override
    public void unload() {
        savePlayers();
    }

    @Override
    public void clearCache() {
        // Only the in-memory caches are emptied. Stored rows are untouched.
        getWorlds().clear();
        getCachedPlayers().clear();
    }

    /**
     * Caches an online player's data through the join path.
     */
    @Override
    public void loadPlayer(UUID uuid) {
        org.bukkit.entity.Player player = Bukkit.getPlayer(uuid);
        // For an offline player, Bukkit.getPlayer returns null and nothing is loaded.
        if (player != null) onPlayerJoin(player);
    }

    @Override
    public CompletableFuture<PlayerContext> loadPlayerAsync(UUID player) {
        return run(con -> readPlayer(con, player));
    }

    @Override
    public PlayerContext fetchPlayer(UUID uuid) {
        // Runs on the calling thread, unlike loadPlayerAsync, which queues the same read on the
        // database thread.
        return query(con -> readPlayer(con, uuid));
    }

    private PlayerContext readPlayer(Connection con, UUID uuid) throws SQLException {
        // A player with no rows still gets a PlayerContext, with an empty spawner map, never null.
        PlayerContext player = new PlayerContext(uuid);
        try (PreparedStatement ps = con.prepareStatement("SELECT spawner_key, ids FROM players WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    player.getSpawnerMap().put(rs.getString(1), parseIds(rs.getString(2)));
                }
            }
        }
        return player;
    }

    @Override
    public CompletableFuture<Void> savePlayerAsync(PlayerContext player) {
        Map<String, Set<Integer>> ids = new HashMap<>();
        // The sets are copied on the calling thread so that later edits to the cached player
        // cannot change what the database thread writes.
        player.getSpawnerMap().forEach((key, set) -> ids.put(key, new HashSet<>(set)));

        return run(con -> {
            // Every row for the player is deleted before each key is rewritten, so keys removed
            // from the cache also disappear from storage.
            try (PreparedStatement ps = con.prepareStatement("DELETE FROM players WHERE uuid = ?")) {
                ps.setString(1, player.getUID().toString());
                ps.executeUpdate();
            }
            for (Map.Entry<String, Set<Integer>> entry : ids.entrySet()) {
                writeIds(con, player.getUID(), entry.getKey(), entry.getValue());
            }
            return null;
        });
    }

    @Override
    public void updateSpawnerIds(String key, Collection<Integer> ids, UUID player) {
        Set<Integer> copy = new HashSet<>(ids);
        // The copy fixes the ids as they are at call time, since the write happens later on the
        // database thread.
        run(con -> writeIds(con, player, key, copy));
    }

    /**
     * An empty id list removes the row.
     */
    private Void writeIds(Connection con, UUID player, String key, Collection<Integer> ids) throws SQLException {
        // The array follows the collection's iteration order. For a HashSet of 3 and 7, that may
        // be "[3,7]" or "[7,3]". parseIds reads it back into a set, so the order does not matter.
        JsonArray array = new JsonArray();
        ids.forEach(array::add);

        try (PreparedStatement ps = con.prepareStatement(ids.isEmpty()
                ? "DELETE FROM players WHERE uuid = ? AND spawner_key = ?"
                : "REPLACE INTO players (uuid, spawner_key, ids) VALUES (?, ?, ?)")) {
            ps.setString(1, player.toString());
            ps.setString(2, key);
            // The DELETE has only two placeholders, so the third parameter is bound only for
            // REPLACE.
            if (!ids.isEmpty()) ps.setString(3, array.toString());
            ps.executeUpdate();
        }
        return null;
    }

    private static Set<Integer> parseIds(String json) {
        Set<Integer> ids = new HashSet<>();
        // The stored text must be a JSON array of integers. Gson's getAsJsonArray and getAsInt
        // throw on any other shape, which fails the surrounding query.
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            ids.add(element.getAsInt());
        }
        return ids;
    }

    /**
     * Drops the player's spawner ids of worlds no longer stored (see deleteWorldAsync).
     */
    @Override
    public void pruneDeletedWorlds(PlayerContext player) {
        // Example: cached keys world_spawners and old_spawners, with only "world" in the worlds
        // table. The loop below keeps only old_spawners, whose row is then deleted, and the main
        // thread drops it from the cache.
        Set<String> keys = new HashSet<>(player.getSpawnerMap().keySet());

        run(con -> {
            try (PreparedStatement ps = con.prepareStatement("SELECT name FROM worlds"); ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    keys.remove(rs.getString(1) + "_spawners");
                }
            }
            for (String key : keys) {
                // An empty list makes writeIds delete the row, as opposed to writing "[]".
                writeIds(con, player.getUID(), key, new ArrayList<>());
            }
            return keys;
        }).thenAccept(gone -> Bukkit.getScheduler().runTask(UpgradeableSpawners.getPlugin(), () -> player.getSpawnerMap().keySet().removeAll(gone)));
    }

    @Override
    public @NotNull Collection<UUID> getPlayerUIDs() {
        // Runs synchronously on the caller's thread. DISTINCT yields each player once, even if
        // they have rows for several worlds.
        return query(con -> {
            Collection<UUID> uuids = new ArrayList<>();
            try (PreparedStatement ps = con.prepareStatement("SELECT DISTINCT uuid FROM players"); ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    uuids.add(UUID.fromString(rs.getString(1)));
                }
            }
            return uuids;
        });
    }

    /**
     * A broken spawner (world name, id, owner): its row goes, the owner's ids lose it and the id
     * is freed for reuse.
     */
    @Override
    public void deleteSpawner(String worldName, int id, UUID owner) {
        String key = worldName + "_spawners";
        PlayerContext player = getCachedPlayer(owner);
        // The cache and the free-id list change immediately. The database follows later, on its
        // thread.
        if (player != null && player.getSpawnerMap().containsKey(key)) {
            player.getSpawnerMap().get(key).remove(id);
        }
        recycleId(id);

        run(con -> {
            try (PreparedStatement ps = con.prepareStatement("DELETE FROM spawners WHERE id = ?")) {
                ps.setInt(1, id);
                ps.executeUpdate();
            }
            Set<Integer> ids;
            try (PreparedStatement ps = con.prepareStatement("SELECT ids FROM players WHERE uuid = ? AND spawner_key = ?")) {
                ps.setString(1, owner.toString());
                ps.setString(2, key);
                try (ResultSet rs = ps.executeQuery()) {
                    // If the owner has no row for this world, only the spawner row is deleted.
                    if (!rs.next()) return null;
                    ids = parseIds(rs.getString(1));
                }
            }
            ids.remove(id);
            // If the removed id was the last one, the set is empty and writeIds deletes the row.
            return writeIds(con, owner, key, ids);
        });
    }

    @Override
    public void removeSpawner(SpawnerImpl spawner) {
        // The spawner's world must be loaded, since its name is read through the Location's World.
        deleteSpawner(spawner.getCoordinate().getLocation().getWorld().getName(), spawner.getId(), spawner.getOwner());
    }

    /**
     * Writes the spawner as it is now and marks it saved.
     */
    @Override
    public void addSpawner(SpawnerImpl spawner) {
        // The row is captured before markSaved, so it holds the state that was marked as saved
        // even if the spawner changes before the queued write runs.
        Object[] row = toRow(spawner);
        spawner.markSaved();
        run(con -> writeSpawners(con, List.<Object[]>of(row)));
    }

    @Override
    public CompletableFuture<Boolean> saveChunk(SpawnerChunk c) {
        List<Object[]> rows = new ArrayList<>();
        c.getSpawners().forEach(spawner -> rows.add(toRow(spawner)));
        // writeSpawners returns true on success, so the future holds true. An SQLException fails
        // the future, and it never holds false.
        return run(con -> writeSpawners(con, rows) != null);
    }

    private static Object[] toRow(SpawnerImpl spawner) {
        var coordinate = spawner.getCoordinate();
        JsonArray settings = new JsonArray();
        spawner.getSettings().forEach(setting -> settings.add(setting.name()));

        // cx and cz are the chunk coordinates, computed by shifting right by 4 (floor division by
        // 16). For example, x = -1 gives -1 and x = 35 gives 2. readWorld and loadChunk group and
        // filter by these columns.
        return new Object[]{spawner.getId(), coordinate.getLocation().getWorld().getUID().toString(),
                coordinate.getX(), coordinate.getY(), coordinate.getZ(), coordinate.getX() >> 4, coordinate.getZ() >> 4,
                spawner.getOwner().toString(), spawner.getEntityType().name(),
                SpawnerConfig.levelsToJson(spawner.getLevels()).toString(), SpawnerConfig.entityTypesToJson(spawner.getEntities()).toString(),
                spawner.toJson().toString(), settings.toString(), spawner.getSpawnCounter(), spawner.getPeriodStart()};
    }

    private static Boolean writeSpawners(Connection con, List<Object[]> rows) throws SQLException {
        // All rows go in one batch over one statement. An empty list runs an empty batch. REPLACE
        // overwrites an existing row with the same id.
        try (PreparedStatement ps = con.prepareStatement("REPLACE INTO spawners (" + SPAWNER_COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            for (Object[] row : rows) {
                for (int i = 0; i < row.length; i++) {
                    ps.setObject(i + 1, row[i]);
                }
                ps.addBatch();
            }
            ps.executeBatch();
        }
        return true;
    }

    @Override
    public void saveWorld(SpawnerWorld d, boolean async) {
        CompletableFuture<Void> future = run(con -> {
            // Turning off auto-commit makes the world row and every spawner row of the save commit
            // together at commit().
            con.setAutoCommit(false);
            saveWorldWith(d, con);
            con.commit();
            return null;
        });
        // For a synchronous save the caller blocks until the write is done. A failure then reaches
        // the caller as a CompletionException from join, and is also logged by run.
        if (!async) future.join();
    }

    /**
     * Writes the world and all its cached spawners over the given connection.
     */
    @Override
    public void saveWorldWith(SpawnerWorld d, Connection con) {
        List<Object[]> rows = new ArrayList<>();
        for (SpawnerChunk chunk : d.getChunks()) {
            // readWorld stores stored-but-unloaded chunks as null placeholders, which are skipped.
            // REPLACE never deletes, so those chunks' stored spawner rows stay unchanged.
            if (chunk != null) chunk.getSpawners().forEach(spawner -> rows.add(toRow(spawner)));
        }

        try (PreparedStatement ps = con.prepareStatement("REPLACE INTO worlds (uuid, name) VALUES (?, ?)")) {
            ps.setString(1, d.getWorld().getUID().toString());
            ps.setString(2, d.getWorld().getName());
            ps.executeUpdate();
            writeSpawners(con, rows);
        } catch (SQLException e) {
            // The SQLException is rethrown unchecked because this method cannot throw checked
            // exceptions. In saveWorld this skips commit and fails the future.
            throw new IllegalStateException("Failed to save world " + d.getWorld().getName(), e);
        }
    }

    /**
     * Deletes the world, its spawners and the players' ids in it from storage and the cache.
     */
    @Override
    public CompletableFuture<Boolean> deleteWorldAsync(SpawnerWorld world) {
        // The world leaves the cache at once, before the queued deletes run.
        removeWorld(world.getWorld().getUID());

        return run(con -> {
            int rows = 0;
            for (String sql : new String[]{"DELETE FROM worlds WHERE uuid = ?", "DELETE FROM spawners WHERE world = ?", "DELETE FROM players WHERE spawner_key = ?"}) {
                try (PreparedStatement ps = con.prepareStatement(sql)) {
                    // worlds and spawners are keyed by world UUID, while players rows are keyed by
                    // world name plus "_spawners".
                    ps.setString(1, sql.contains("players") ? world.getWorld().getName() + "_spawners" : world.getWorld().getUID().toString());
                    rows += ps.executeUpdate();
                }
            }
            // Example: one world row, five spawners and two player rows add up to 8, which gives
            // true. False means nothing was stored.
            return rows > 0;
        });
    }

    @Override
    public CompletableFuture<SpawnerWorld> loadWorld(World world) {
        // Runs on the database thread, and a missing world is created in storage. Unlike
        // getOrLoadWorld, the result is not added to the cache here.
        return run(con -> readWorld(con, world, true));
    }

    @Override
    public SpawnerWorld getOrLoadWorld(World world, boolean createIfNotPresent) {
        SpawnerWorld cached = getWorldData(world);
        if (cached != null) return cached;

        // On a cache miss this reads on the caller's thread. With createIfNotPresent false and no
        // stored world, it returns null and caches nothing.
        SpawnerWorld loaded = query(con -> readWorld(con, world, createIfNotPresent));
        if (loaded != null) addWorld(loaded);
        return loaded;
    }

    /**
     * The world with its stored chunks listed (spawners unloaded) and counted; a world not stored
     * is stored when create is set, else null.
     */
    private @Nullable SpawnerWorld readWorld(Connection con, World world, boolean create) throws SQLException {
        String uuid = world.getUID().toString();
        boolean stored;
        try (PreparedStatement ps = con.prepareStatement("SELECT uuid FROM worlds WHERE uuid = ?")) {
            ps.setString(1, uuid);
            try (ResultSet rs = ps.executeQuery()) {
                stored = rs.next();
            }
        }
        if (!stored) {
            if (!create) return null;
            try (PreparedStatement ps = con.prepareStatement("INSERT INTO worlds (uuid, name) VALUES (?, ?)")) {
                ps.setString(1, uuid);
                ps.setString(2, world.getName());
                ps.executeUpdate();
            }
        }

        SpawnerWorld data = new SpawnerWorld(world);
        // Example: three spawners in chunk (2, -1) give key (2, -1) with a null chunk and a count
        // of 3. Their spawners load later through loadChunk.
        try (PreparedStatement ps = con.prepareStatement("SELECT cx, cz, COUNT(*) FROM spawners WHERE world = ? GROUP BY cx, cz")) {
            ps.setString(1, uuid);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ChunkKey key = new ChunkKey(rs.getInt(1), rs.getInt(2));
                    data.chunks.put(key, null);
                    data.chunkSpawners.put(key, rs.getInt(3));
                }
            }
        }
        return data;
    }

    /**
     * Reads the chunk's spawners into the world at once (on the calling thread), so loadAll has
     * every spawner when it returns.
     */
    @Override
    public CompletableFuture<SpawnerChunk> loadChunk(SpawnerWorld world, int x, int z) {
        // A loaded chunk is returned without any database access.
        if (world.getChunk(x, z) != null) return CompletableFuture.completedFuture(world.getChunk(x, z));

        List<SpawnerImpl> spawners = query(con -> readSpawners(con, world, "cx = ? AND cz = ?", x, z));
        // addToChunk puts each spawner into the world's chunk, so the getChunk call below finds
        // the chunk when any spawner was read.
        spawners.forEach(SpawnerImpl::addToChunk);

        SpawnerChunk chunk = world.getChunk(x, z);
        // A chunk with no stored spawners still gets an empty chunk added, so the next call
        // returns it from the check above.
        if (chunk == null) {
            chunk = new SpawnerChunk(world, x, z);
            world.addChunk(chunk);
        }
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * Reads one spawner without adding it to its chunk.
     */
    @Override
    public CompletableFuture<SpawnerImpl> loadSpawner(SpawnerWorld world, int id) {
        return run(con -> {
            List<SpawnerImpl> spawners = readSpawners(con, world, "id = ?", id);
            // A missing id completes the future with null and not with an error.
            return spawners.isEmpty() ? null : spawners.get(0);
        });
    }

    private List<SpawnerImpl> readSpawners(Connection con, SpawnerWorld world, String where, int... values) throws SQLException {
        SpawnerConfig config = UpgradeableSpawners.getPlugin().getConfiguration();
        List<SpawnerImpl> spawners = new ArrayList<>();

        try (PreparedStatement ps = con.prepareStatement("SELECT " + SPAWNER_COLUMNS + " FROM spawners WHERE world = ? AND " + where)) {
            ps.setString(1, world.getWorld().getUID().toString());
            for (int i = 0; i < values.length; i++) {
                // Index 1 is already the world UUID, so the extra filter values start at index 2,
                // in the order of their placeholders in where.
                ps.setInt(i + 2, values[i]);
            }

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Location location = new Location(world.getWorld(), rs.getInt("x"), rs.getInt("y"), rs.getInt("z"));
                    SpawnerCoordinate coordinate = new SpawnerCoordinate(location, config.parseLevels(rs.getString("levels")),
                            config.getEntity(EntityType.valueOf(rs.getString("entity")), false));
                    HashSet<SpawnerSetting> settings = new HashSet<>();
                    for (JsonElement setting : JsonParser.parseString(rs.getString("settings")).getAsJsonArray()) {
                        settings.add(SpawnerSetting.valueOf(setting.getAsString()));
                    }

                    SpawnerImpl spawner = new SpawnerImpl(world, rs.getInt("id"), coordinate, settings,
                            JsonParser.parseString(rs.getString("trusted")).getAsJsonArray(), config.parseEntityTypes(rs.getString("entities")));
                    spawner.setSpawnCounter(rs.getInt("counter"));
                    spawner.setPeriodStart(rs.getLong("period_start"));
                    spawners.add(spawner);
                }
            }
        }
        return spawners;
    }

    @Override
    protected CompletableFuture<Location> getSpawnerLocationAsync(int id) {
        return run(con -> {
            try (PreparedStatement ps = con.prepareStatement("SELECT world, x, y, z FROM spawners WHERE id = ?")) {
                ps.setInt(1, id);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) return null;
                    World world = Bukkit.getWorld(UUID.fromString(rs.getString(1)));
                    // Null is returned both when no row has the id and when its world is not
                    // loaded on this server.
                    return world == null ? null : new Location(world, rs.getInt(2), rs.getInt(3), rs.getInt(4));
                }
            }
        });
    }

    /**
     * Puts the block of each stored spawner id whose world is loaded into update.
     */
    @Override
    public CompletableFuture<Map<Integer, SpawnerBlock>> updateSpawners(Collection<Integer> spawners, Map<Integer, SpawnerBlock> update) {
        List<Integer> ids = new ArrayList<>(spawners);

        return run(con -> {
            // One prepared statement is reused for every id, and the ids were copied before
            // queueing. Ids with no row or whose world is not loaded are left out of update.
            try (PreparedStatement ps = con.prepareStatement("SELECT world, x, y, z FROM spawners WHERE id = ?")) {
                for (int id : ids) {
                    ps.setInt(1, id);
                    try (ResultSet rs = ps.executeQuery()) {
                        World world;
                        if (rs.next() && (world = Bukkit.getWorld(UUID.fromString(rs.getString(1)))) != null) {
                            // The caller's map is filled on the database thread and is also the
                            // value of the future.
                            update.put(id, new SpawnerBlock(world, rs.getInt(2), rs.getInt(3), rs.getInt(4)));
                        }
                    }
                }
            }
            return update;
        });
    }

    private <T> T query(SqlTask<T> task) {
        // The connection goes back to the pool when the task ends. With the one-connection SQLite
        // pool, a call here waits while the database thread holds that connection.
        try (Connection con = getConnection()) {
            return task.run(con);
        } catch (SQLException e) {
            // SQLException is wrapped so that callers and lambdas need no checked handling.
            // Exceptions that are already unchecked pass through unwrapped.
            throw new IllegalStateException("Database error", e);
        }
    }

    /**
     * Runs the task on the database thread; a failure is logged and fails the future.
     */
    private <T> CompletableFuture<T> run(SqlTask<T> task) {
        return CompletableFuture.supplyAsync(() -> query(task), executor).whenComplete((result, error) -> {
            // Logging happens here, but the returned future still completes exceptionally, so
            // dependent stages such as thenAccept are skipped.
            if (error != null) logger.log(Level.WARNING, "Database error", error);
        });
    }

    private interface SqlTask<T> {
        /**
         * Unlike Supplier, this lets a task throw SQLException, which query then wraps.
         */
        T run(Connection con) throws SQLException;
    }

    public enum DatabaseType {
        SQLITE, MYSQL
    }

    /**
     * Where the data lives: the storage type and, for MySQL, database.host, database.port,
     * database.name, database.user and database.password from config.yml.
     */
    public static final class Source {
        private final DatabaseType type;
        /**
         * The configuration is read once, when the Source is built, so later edits to the config
         * need a new Source.
         */
        private final SpawnerConfig config = UpgradeableSpawners.getPlugin().getConfiguration();

        /**
         * A null type takes database.type (mysql, else SQLite).
         */
        private Source(@Nullable DatabaseType type) {
            // Example: "MySQL" or "mysql" selects MYSQL. Any other value, including a missing one,
            // selects SQLITE.
            this.type = type != null ? type : "mysql".equalsIgnoreCase(config.getString("database.type")) ? DatabaseType.MYSQL : DatabaseType.SQLITE;
        }

        private HikariDataSource open() {
            HikariConfig hikari = new HikariConfig();
            hikari.setPoolName("UpgradeableSpawners");

            if (type == DatabaseType.MYSQL) {
                hikari.setDriverClassName("org.mariadb.jdbc.Driver");
                hikari.setJdbcUrl("jdbc:mariadb://" + config.getString("database.host") + ":" + config.getInt("database.port") + "/" + config.getString("database.name"));
                hikari.setUsername(config.getString("database.user"));
                hikari.setPassword(config.getString("database.password"));
            } else {
                hikari.setDriverClassName("org.sqlite.JDBC");
                hikari.setJdbcUrl("jdbc:sqlite:" + new File(UpgradeableSpawners.getPlugin().getDataFolder(), "database.db").getAbsolutePath());
                // One connection, so SQLite's single writer is never contended.
                hikari.setMaximumPoolSize(1);
            }
            return new HikariDataSource(hikari);
        }
    }
}
