/*
 * Runs four world rules on one server. Its config turns claiming off, allows spawn eggs, caps
 * spawners at 1 per chunk and turns silk touch off. Each test uses its own player and its own x
 * range, so no test sees another test's chunks.
 */
package me.selsarel.upgradeablespawners;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Claiming off, spawn eggs on, one spawner per chunk, silk touch off; each test has its own owner, Bob is a stranger. */
class WorldRulesTest {
    @TempDir
    static File dir;
    static PluginHarness harness;

    @BeforeAll
    static void start() throws Exception {
        // The indent is part of each key. "      enabled: false" and "    enabled: false" are
        // different keys, and each replaces every config line that starts with it.
        harness = new PluginHarness(dir, "      enabled: false", "    egg: true", "  max-per-chunk: 1", "    enabled: false");
        WorldTest.join(harness, "Ann", "Bob", "Cid", "Dan", "Op op");
    }

    @Test
    void plainSpawnerRefusedUnlessBypass() {
        String out = harness.run("give Bob SPAWNER 1", "place Bob 0 64 0", "tick 5", "show block 0 64 0");
        assertTrue(out.contains("You cannot place this spawner.") && out.contains("AIR at 0 64 0"), out);
        // Op's bypass lets the plain spawner stand. Bob's right click then leaves no owner name in
        // the block output, since claiming is off.
        out = harness.run("give Op SPAWNER 1", "place Op 0 64 0", "tick 5", "rightclick Bob 0 64 0", "show block 0 64 0");
        assertTrue(out.contains("SPAWNER at 0 64 0") && !out.contains("[Op]") && !out.contains("[Bob]"), out);
    }

    @Test
    void spawnEggChangesTheType() {
        harness.run("cmd console upgradeablespawners admin give Ann zombie 1", "place Ann 100 64 0", "tick 3", "give Ann SKELETON_SPAWN_EGG 1");
        String out = harness.run("rightclick Ann 100 64 0", "tick 2", "show block 100 64 0");
        assertTrue(out.contains("The spawner mob type was changed.") && out.contains("100 64 0: SKELETON"), out);
    }

    @Test
    void perChunkLimit() {
        // Cid gets three spawners. x 205 falls in the same chunk as 200 (both 200 >> 4 and 205 >>
        // 4 are 12), while 216 is in chunk 13. So only the placement at 205 is refused.
        harness.run("cmd console upgradeablespawners admin give Cid zombie 3", "place Cid 200 64 0", "tick 3");
        String out = harness.run("place Cid 205 64 5", "tick 3", "show block 205 64 5", "place Cid 216 64 0", "tick 3");
        assertTrue(out.contains("This chunk already has 1 spawners.") && out.contains("AIR at 205 64 5"), out);
        assertTrue(out.contains("Spawner placed."), out);
    }

    @Test
    void withoutSilkTouchTheDropItemPermissionDecides() {
        // x 300 and 316 fall in chunks 18 and 19, so both placements pass the per-chunk limit.
        harness.run("cmd console upgradeablespawners admin give Dan pig 2", "place Dan 300 64 0", "tick 3", "place Dan 316 64 0", "tick 3");
        String out = harness.run("break Dan 300 64 0", "show inv Dan");
        assertTrue(out.contains("Spawner removed.") && !out.contains("SPAWNER x1"), out);
        // With silk touch off, granting this permission is what turns the same break into a
        // spawner drop.
        out = harness.run("perm Dan uspawners.drop-item", "break Dan 316 64 0", "show inv Dan");
        assertTrue(out.contains("SPAWNER x1 \"§ePig spawner\""), out);
    }
}
