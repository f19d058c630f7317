/*
 * Checks what breaking a claimed spawner gives back when silk touch needs level 2. Silk touch 1 or
 * a missing permission removes the spawner without a drop, silk touch 2 drops it, and Op gets it
 * even with stone. Every breakWith call places and claims a fresh spawner at its own x on the one
 * shared server.
 */
package me.selsarel.upgradeablespawners;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The silk-touch rule of breaking with spawner.silktouch.min-level 2; Bob lacks uspawners.silktouch, Op has the delete bypass. */
class SilkTouchTest {
    @TempDir
    static File dir;
    static PluginHarness harness;

    @BeforeAll
    static void start() throws Exception {
        // The four-space indent is part of the key, so the nested min-level line is matched rather
        // than a top-level one.
        harness = new PluginHarness(dir, "    min-level: 2");
        WorldTest.join(harness, "Ann", "Bob", "Op op");
        // The permission is taken away after join, so Bob is the only player without it.
        harness.run("perm Bob -uspawners.silktouch");
    }

    /** Ann claims a spawner at x and breaks it (or player does) with the given tool; returns what was printed. */
    private static String breakWith(int x, String player, String tool) {
        // For Op the spawner is claimed by Ann, so Op breaks a spawner he does not own and only
        // his bypass can give the drop. Every other player claims the spawner they then break.
        harness.run("setblock " + x + " 64 0 SPAWNER ZOMBIE", "rightclick " + (player.equals("Op") ? "Ann" : player) + " " + x + " 64 0", "tick 1",
                "give " + player + " " + tool);
        return harness.run("leftclick " + player + " " + x + " 64 0", "break " + player + " " + x + " 64 0", "show inv " + player);
    }

    @Test
    void dropNeedsTheSilkTouchLevelAndPermissionUnlessBypassed() {
        String out = breakWith(0, "Ann", "DIAMOND_PICKAXE 1 silk_touch:1");
        // Level 1 is below min-level 2, so the spawner is removed and no Zombie spawner item
        // reaches the inventory.
        assertTrue(out.contains("You need a Silk Touch 2 tool to get the spawner back.") && out.contains("Spawner removed."), out);
        assertFalse(out.contains("Zombie spawner"), out);
        out = breakWith(20, "Ann", "DIAMOND_PICKAXE 1 silk_touch:2");
        assertTrue(!out.contains("You need") && out.contains("SPAWNER x1 \"§eZombie spawner\""), out);
        out = breakWith(40, "Bob", "DIAMOND_PICKAXE 1 silk_touch:2");
        assertTrue(out.contains("You need the permission uspawners.silktouch to get the spawner back.") && !out.contains("Zombie spawner"), out);
        // Stone carries no silk touch at all, yet Op still gets the item back.
        out = breakWith(60, "Op", "STONE 1");
        assertTrue(out.contains("Spawner removed.") && out.contains("SPAWNER x1 \"§eZombie spawner\""), out);
    }

    @Test
    void unclaimedVanillaSpawnerDropsNothing() {
        // The spawner is never right-clicked, so it has no owner. The block does break, but even a
        // level 2 pickaxe gets no spawner item.
        String out = harness.run("setblock 80 64 0 SPAWNER ZOMBIE", "give Ann DIAMOND_PICKAXE 1 silk_touch:2", "break Ann 80 64 0", "show inv Ann");
        assertTrue(out.contains("broken: true") && !out.contains("SPAWNER x1"), out);
    }
}
