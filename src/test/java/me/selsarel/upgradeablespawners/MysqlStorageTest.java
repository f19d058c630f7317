/*
 * Runs the shared storage checks with the storage type set to mysql on a local database.
 * dropTables empties the tables around every test, so each test starts from nothing. The tests
 * then do one of three things: round-trip spawners through a restart, migrate from the default
 * SQLite store and restart on the new store, or start with a wrong password. The MYSQL lines go to
 * PluginHarness, which writes them into config.yml by key before the server starts.
 */
package me.selsarel.upgradeablespawners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Storage on the MariaDB server of this machine (database, user and password uspawners; .ci/run creates them). */
class MysqlStorageTest {
    /**
     * Each entry replaces every config.yml line that starts with the same indented key, up to and
     * including the colon.
     */
    static final String[] MYSQL = {"  type: mysql", "  user: uspawners", "  password: uspawners"};

    @TempDir
    File dir;

    /**
     * This runs both before and after each test, so no rows from an earlier test or run reach the
     * next one. IF EXISTS keeps the drop from failing when the tables were never created.
     */
    @BeforeEach
    @AfterEach
    void dropTables() throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:mariadb://localhost:3306/uspawners", "uspawners", "uspawners");
             Statement st = con.createStatement()) {
            st.execute("DROP TABLE IF EXISTS spawners, players, worlds");
        }
    }

    @Test
    void spawnersAndPlayerSurviveRestartOnMysql() throws Exception {
        StorageTest.assertRoundTrip(StorageTest.start(dir, MYSQL), dir, MYSQL);
    }

    @Test
    void migrateToMysqlThenRestartOnIt() throws Exception {
        // Only the credentials are set, so the storage type stays at its config default. That is
        // why the sqlite migration is refused below and only the mysql one converts.
        PluginHarness harness = StorageTest.start(dir, "  user: uspawners", "  password: uspawners");
        StorageTest.place(harness, "ZOMBIE", 10, 10);
        StorageTest.place(harness, "SKELETON", 40, 10);
        String out = harness.run("cmd console upgradeablespawners admin migratedb sqlite",
                "cmd console upgradeablespawners admin migratedb mysql", "tick 40");
        assertTrue(out.contains("You're already using SQLite."), out);
        // The limit of -1 keeps trailing empty parts, so the part count minus one is exactly how
        // often the text occurs. Here that must be once: one conversion, and none for the refused
        // sqlite command.
        assertEquals(1, out.split("Conversion completed", -1).length - 1, out);

        // Restarting with type mysql shows the migrated rows are read back from the new store.
        // After that, a second migration to mysql is refused.
        harness = StorageTest.restart(harness, dir, MYSQL);
        assertEquals("ZOMBIE", StorageTest.spawnerAt(harness, 10, 10).getEntityType().name());
        assertEquals("SKELETON", StorageTest.spawnerAt(harness, 40, 10).getEntityType().name());
        assertTrue(harness.run("cmd console upgradeablespawners admin migratedb mysql").contains("You're already using MySQL."));
        harness.server.stop();
    }

    @Test
    void wrongCredentialsAreLoggedAndPluginStaysUp() throws Exception {
        // The harness is built directly, so no player joins. The connection failure is read from
        // the whole server output, because no run call has marked a starting point yet.
        PluginHarness harness = new PluginHarness(dir, "  type: mysql", "  user: uspawners", "  password: wrong");
        String out = String.join("\n", org.bukkit.craftbukkit.CraftServer.output);
        assertTrue(out.contains("Couldn't connect to database. Are your credentials correct?"), out);
        assertTrue(harness.plugin.isEnabled());
        assertTrue(harness.run("cmd console upgradeablespawners help").contains("/upgradeablespawners list"));
        harness.server.stop();
    }
}
