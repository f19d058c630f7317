/*
 * Imports spawners from another spawner plugin and checks that they are persisted with their
 * owners and mob types. The import is refused for a plugin that is not enabled and for one that is
 * not supported. The source plugin is then given three spawners, two owned by an online player and
 * one by an offline player. The import runs off the main thread, so its output is polled. The
 * server is then stopped and a new harness opens the same folder, which shows what was written to
 * storage.
 */
package me.selsarel.upgradeablespawners;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.craftbukkit.CraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportTest {
    /**
     * Owner ids as they appear after "o=" in the block output; they are compared as text only.
     */
    private static final String ALICE = "10920508-d5d8-3eed-93d2-92f193afe7d7", BOB = "faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b";
    @TempDir
    File dir;

    @Test
    void importsEverySpawnerWithItsOwnerAndTypeAndRefusesOtherSources() throws Exception {
        PluginHarness harness = new PluginHarness(dir);
        String out = harness.run("cmd console upgradeablespawners admin import EpicSpawners");
        // No import plugin is enabled yet, so the name alone is rejected.
        assertTrue(out.contains("Plugin EpicSpawners is not enabled"), out);
        out = harness.run("enable net.milkbowl.vault.VaultStandIn Vault", "cmd console upgradeablespawners admin import Vault");
        assertTrue(out.contains("Plugin Vault isn't supported yet for import"), out);

        WorldTest.join(harness, "Alice");
        // The second spawner lists two types; the check below only needs SKELETON to be found
        // somewhere among the imported blocks.
        harness.run("enable com.songoda.epicspawners.EpicSpawnersStandIn EpicSpawners",
                "control EpicSpawners spawner Alice world 10 64 10 ZOMBIE",
                "control EpicSpawners spawner Alice world 12 64 10 SKELETON,ZOMBIE",
                "control EpicSpawners spawner Bob world 14 64 10 PIG");
        // The import runs off the main thread: wait for its finish message.
        int from = CraftServer.output.size();
        harness.run("cmd console upgradeablespawners admin import EpicSpawners");
        String printed = "";
        // Up to 500 rounds of 10 ms plus one tick each, so work the import hands back to the main
        // thread can also run.
        for (int i = 0; i < 500 && !printed.contains("has been finished"); i++) {
            Thread.sleep(10);
            harness.run("tick 1");
            // The import thread may append to the output list at the same time, so the copy is
            // taken while holding its lock.
            synchronized (CraftServer.output) {
                printed = String.join("\n", CraftServer.output.subList(from, CraftServer.output.size()));
            }
        }
        assertTrue(printed.contains("Processing import from plugin EpicSpawners"), printed);
        assertTrue(printed.contains("Data import from plugin EpicSpawners has been finished"), printed);
        harness.server.stop();

        // Reopens the same data folder, so what is shown below is the saved state and not memory
        // from the first server.
        harness = new PluginHarness(dir);
        out = harness.run("show block 10 64 10", "show block 12 64 10", "show block 14 64 10");
        assertTrue(out.contains("ZOMBIE") && out.contains("SKELETON") && out.contains("PIG"), out);
        // Two spawners owned by one player split the text into three parts.
        assertTrue(out.split("o=" + ALICE).length == 3 && out.contains("o=" + BOB), out);
        // Alice was online at the import: her saved data holds the imported spawners too.
        WorldTest.join(harness, "Alice");
        assertTrue(harness.run("cmd console upgradeablespawners admin player Alice").contains("Alice has §32§7 placed spawners"));
    }
}
