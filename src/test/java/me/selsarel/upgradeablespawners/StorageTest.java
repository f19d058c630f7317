/*
 * Checks that spawners and players kept in the default SQLite store come back after a restart. It
 * also holds the helpers that MysqlStorageTest reuses. start clears the static listener list,
 * builds a server in dir and has Alice join. restart stops the old server before starting again in
 * the same dir. place gives Alice a spawner item and places it. spawnerAt reads a spawner back
 * from the plug-in's database by location at y 64.
 */
package me.selsarel.upgradeablespawners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import me.selsarel.upgradeablespawners.data.SpawnerConfig;
import me.selsarel.upgradeablespawners.listener.BaseModule;
import me.selsarel.upgradeablespawners.spawner.SpawnerImpl;
import org.bukkit.Location;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Spawners and players kept in SQLite across a restart. */
class StorageTest {
    @TempDir
    File dir;

    /** Gives Alice a spawner item of the type (with levels) and places it at x 64 z. */
    static String place(PluginHarness harness, String type, int x, int z) {
        // Two ticks follow the placement so that work it scheduled can run before the caller goes
        // on.
        return harness.run("cmd console upgradeablespawners admin give Alice " + type + " 1", "place Alice " + x + " 64 " + z, "tick 2");
    }

    static PluginHarness restart(PluginHarness harness, File dir, String... config) throws Exception {
        harness.server.stop();
        return start(dir, config);
    }

    /** A server in dir; the listeners of servers before it in this JVM are dropped (a real restart starts a new JVM). */
    static PluginHarness start(File dir, String... config) throws Exception {
        // The listener list is static and outlives a stopped server in the same JVM. Without
        // clearing it, old listeners would still react to events of the new server.
        BaseModule.listeners.clear();
        return join(new PluginHarness(dir, config));
    }

    /** Alice joins; ticks until her data has loaded from the database thread. */
    static PluginHarness join(PluginHarness harness) throws InterruptedException {
        WorldTest.join(harness, "Alice op");
        return harness;
    }

    static SpawnerImpl spawnerAt(PluginHarness harness, int x, int z) {
        return harness.plugin.getDatabase().getSpawnerAt(new Location(harness.server.getWorld("world"), x, 64, z));
    }

    /** Job: two placed spawners come back after a restart with owner, type and levels; the player's count is 2. */
    static void assertRoundTrip(PluginHarness harness, File dir, String... config) throws Exception {
        // The text after the count gives levels: "ZOMBIE 1 3 2" is one zombie spawner. After the
        // restart, its stored levels must include SPAWN_INTERVAL 3 and PERIOD_AMOUNT 2.
        place(harness, "ZOMBIE 1 3 2", 10, 10);
        place(harness, "SKELETON", 40, 10);
        // The UUID is read before the restart, so the owner check compares against Alice from the
        // first server.
        String owner = harness.server.getPlayerExact("Alice").getUniqueId().toString();

        harness = restart(harness, dir, config);
        SpawnerImpl zombie = spawnerAt(harness, 10, 10), skeleton = spawnerAt(harness, 40, 10);
        assertEquals(owner, zombie.getOwner().toString());
        assertEquals("ZOMBIE", zombie.getEntityType().name());
        String levels = SpawnerConfig.levelsToJson(zombie.getLevels()).toString();
        assertTrue(levels.contains("SPAWN_INTERVAL:3") && levels.contains("PERIOD_AMOUNT:2"), levels);
        assertEquals("SKELETON", skeleton.getEntityType().name());
        // Two placed spawners on a fresh database get ids 0 and 1.
        assertTrue(harness.run("cmd console upgradeablespawners admin player Alice", "tick 2").contains("Alice has §32§7 placed spawners. Spawner-Ids: §3[0, 1]"));
        harness.server.stop();
    }

    @Test
    void spawnersAndPlayerSurviveRestart() throws Exception {
        assertRoundTrip(start(dir), dir);
    }

    @Test
    void freedIdsAreReusedInSessionAndAfterRestart() throws Exception {
        // Trace of the ids: three spawners get 0, 1 and 2. Breaking 0 frees it, so the next
        // placement gets 0 again. Breaking 1 then leaves 1 free across the restart, where it is
        // reused first. The next id is 3, because 0 and 2 are still taken.
        PluginHarness harness = start(dir);
        place(harness, "ZOMBIE", 10, 10);
        place(harness, "ZOMBIE", 40, 10);
        place(harness, "ZOMBIE", 70, 10);
        harness.run("break Alice 10 64 10", "tick 2");
        place(harness, "ZOMBIE", 10, 40);
        assertEquals(0, spawnerAt(harness, 10, 40).getId());
        harness.run("break Alice 40 64 10", "tick 2");

        harness = restart(harness, dir);
        place(harness, "ZOMBIE", 40, 40);
        place(harness, "ZOMBIE", 70, 40);
        assertEquals(1, spawnerAt(harness, 40, 40).getId());
        assertEquals(3, spawnerAt(harness, 70, 40).getId());
        harness.server.stop();
    }

    @Test
    void storedChunkIsMarkedLoadedWhenItLoads() throws Exception {
        PluginHarness harness = start(dir);
        place(harness, "ZOMBIE", 100, 100);
        harness = restart(harness, dir);

        // Block 100 lies in chunk 6 (100 >> 4 = 6), and that chunk has not been loaded since the
        // restart. Calling getChunkAt loads it, and the stored spawner's chunk then reports
        // loaded.
        assertFalse(spawnerAt(harness, 100, 100).chunk.isLoaded());
        harness.server.getWorld("world").getChunkAt(6, 6);
        assertTrue(spawnerAt(harness, 100, 100).chunk.isLoaded());
        harness.server.stop();
    }

    @Test
    void storedLevelGoneFromTheConfigBecomesTheNextHigherOne() throws Exception {
        PluginHarness harness = start(dir);
        place(harness, "ZOMBIE 1 3", 10, 10);
        harness.server.stop();
        Path levels = new File(dir, "plugins/UpgradeableSpawners/levels.yml").toPath();
        // The removal takes out the entries for levels 3 and 4 wherever this exact text appears.
        // The stored spawn_interval level 3 then has no entry and reads back as 5.
        Files.writeString(levels, Files.readString(levels).replace("  3: {value: 20, cost: 2500.0}\n  4: {value: 15, cost: 5000.0}\n", ""));

        harness = start(dir);
        String stored = SpawnerConfig.levelsToJson(spawnerAt(harness, 10, 10).getLevels()).toString();
        assertTrue(stored.contains("SPAWN_INTERVAL:5"), stored);
        harness.server.stop();
    }
}
