/*
 * Checks that with LuckPerms enabled, its nodes decide how many spawners a player may place, and
 * that a node added later takes effect after LuckPerms recalculates. The spawners are placed 16
 * blocks apart. Placements go up to the limit of 3, one more is refused and the block stays air,
 * then a node for 4 allows one more and refuses the next.
 */
package me.selsarel.upgradeablespawners;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 11 §1: with LuckPerms enabled its nodes set the spawner limit, cached until its recalculation event. */
class LuckPermsTest {
    @TempDir
    File dir;

    @Test
    void luckPermsNodeSetsTheLimitAndAChangeIsSeenAfterRecalculation() throws Exception {
        // LuckPerms has to be running before the plugin loads, so the plugin picks it as the
        // permission source.
        PluginHarness.beforeLoad = new String[]{"enable net.luckperms.standin.LuckPermsStandIn LuckPerms"};
        PluginHarness harness = new PluginHarness(dir);
        WorldTest.join(harness, "Alice");
        // the shipped plugin.yml gives everyone uspawners.spawners.5; the node false takes it away
        harness.run("control LuckPerms node Alice uspawners.spawners.3", "control LuckPerms node Alice uspawners.spawners.5 false",
                "cmd console upgradeablespawners admin give Alice zombie 5");
        for (int i = 0; i < 3; i++) {
            // x is 1000, 1016 and 1032, one placement every 16 blocks; each must report success.
            assertTrue(harness.run("place Alice " + (1000 + i * 16) + " 64 0", "tick 3").contains("Spawner placed."));
        }
        String out = harness.run("place Alice 1048 64 0", "tick 3", "show block 1048 64 0");
        // The fourth placement goes over the limit of 3, so the block is never set.
        assertTrue(out.contains("You already own the most spawners you may have (3).") && out.contains("AIR at 1048 64 0"), out);
        // With the extra node the limit becomes 4, so x 1048 is placed and x 1064 is refused.
        out = harness.run("control LuckPerms node Alice uspawners.spawners.4", "place Alice 1048 64 0", "tick 3", "place Alice 1064 64 0", "tick 3");
        assertTrue(out.contains("Spawner placed.") && out.contains("You already own the most spawners you may have (4)."), out);
    }
}
