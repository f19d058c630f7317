/*
 * These tests start one plugin harness for the whole class, join every player once, and then drive
 * the simulated server with text commands, checking the text each run prints. They cover placing
 * spawner items up to the per-player limit, claiming vanilla spawners by right-click or by
 * placing, breaking, refusing spawn eggs, and opening the upgrade menu. They also check that
 * another plugin can cancel placing and breaking. The tests share the harness and the two veto
 * flags, so each test works at its own coordinates and turns its flag off again.
 */
package me.selsarel.upgradeablespawners;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import me.selsarel.upgradeablespawners.api.events.SpawnerBreakEvent;
import me.selsarel.upgradeablespawners.api.events.SpawnerPlaceEvent;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 6-10 and 35 with the shipped config: each test has its own owner and chunks, Bob is the stranger, Op an op. */
class WorldTest {
    /**
     * JUnit creates this directory once for the class, and the shared harness keeps its server
     * files in it.
     */
    @TempDir
    static File dir;
    static PluginHarness harness;
    /**
     * The listener registered in start reads these flags on every event, so a flag left true would
     * cancel placing or breaking in any test that runs later.
     */
    static boolean vetoPlace, vetoBreak;

    @BeforeAll
    static void start() throws Exception {
        harness = new PluginHarness(dir);
        // Op joins as "Op op", and the menu test expects Op to open Fay's spawner although Op is
        // not the owner.
        join(harness, "Ann", "Bob", "Cid", "Dan", "Eve", "Fay", "Gus", "Op op");
        // This listener cancels each SpawnerPlaceEvent or SpawnerBreakEvent while the matching
        // flag is true, the way a protecting plugin would.
        harness.server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            void onPlace(SpawnerPlaceEvent e) { e.setCancelled(vetoPlace); }

            @EventHandler
            void onBreak(SpawnerBreakEvent e) { e.setCancelled(vetoBreak); }
        }, harness.plugin);
    }

    /** Joins the players and ticks until their data has loaded (it loads off the main thread), as it has on a running server. */
    static void join(PluginHarness harness, String... players) throws InterruptedException {
        for (String player : players) harness.run("join " + player);
        // The loop is capped at 100 rounds of a 20 ms sleep plus one tick, about 2 seconds. It
        // stops as soon as every online player has a cached database entry.
        for (int i = 0; i < 100 && !harness.server.getOnlinePlayers().stream()
                .allMatch(p -> harness.plugin.getDatabase().getCachedPlayer(p.getUniqueId()) != null); i++) {
            Thread.sleep(20);
            harness.run("tick 1");
        }
    }

    @Test
    void placeSpawnerItemUpToTheLimit() {
        harness.run("cmd console upgradeablespawners admin give Ann zombie 6");
        // The five placements are 16 blocks apart, at x 1000, 1016, 1032, 1048 and 1064, so each
        // lands in its own chunk (62 to 66). The limit of 5 is reached without any two spawners
        // sharing a chunk.
        for (int i = 0; i < 5; i++) {
            assertTrue(harness.run("place Ann " + (1000 + i * 16) + " 64 0", "tick 3").contains("Spawner placed."));
        }
        assertTrue(harness.run("show block 1000 64 0").contains("SPAWNER at 1000 64 0: ZOMBIE"));
        // The sixth item, placed at x 1100 in chunk 68, goes over the limit. The refusal message
        // must appear and the block must stay air.
        String out = harness.run("place Ann 1100 64 0", "tick 3", "show block 1100 64 0");
        assertTrue(out.contains("You already own the most spawners you may have (5)."), out);
        assertTrue(out.contains("AIR at 1100 64 0"), out);
    }

    @Test
    void claimVanillaSpawnerByRightClickOrPlacing() {
        // setblock makes an unowned vanilla spawner. Cid's right-click claims it, and after one
        // tick Bob's right-click is refused with Cid named as the owner.
        String out = harness.run("setblock 200 64 0 SPAWNER SKELETON", "rightclick Cid 200 64 0", "tick 1", "rightclick Bob 200 64 0");
        assertTrue(out.contains("[Cid] §8[§aSpawners§8] §7§fThis spawner is yours now."), out);
        assertTrue(out.contains("[Bob] §8[§aSpawners§8] §7§cThis spawner belongs to Cid. You cannot open it."), out);
        // A plain SPAWNER item, given with give rather than the admin command, is claimed for Cid
        // as soon as it is placed.
        out = harness.run("give Cid SPAWNER 1", "place Cid 220 64 0", "tick 5", "rightclick Bob 220 64 0");
        assertTrue(out.contains("This spawner is yours now.") && out.contains("belongs to Cid"), out);
    }

    @Test
    void breakOwnSpawnerButNotAStrangers() {
        harness.run("cmd console upgradeablespawners admin give Dan pig 1", "place Dan 300 64 0", "tick 3");
        // Bob is a stranger to Dan's spawner, so his break is refused and the block stays a
        // spawner.
        String out = harness.run("break Bob 300 64 0", "show block 300 64 0");
        assertTrue(out.contains("This spawner belongs to Dan. You cannot break it.") && out.contains("SPAWNER at 300 64 0"), out);
        // The owner's break removes the block and returns a named pig spawner item, which the
        // inventory listing must show.
        out = harness.run("give Dan DIAMOND_PICKAXE 1 silk_touch:1", "break Dan 300 64 0", "show block 300 64 0", "show inv Dan");
        assertTrue(out.contains("Spawner removed.") && out.contains("AIR at 300 64 0"), out);
        assertTrue(out.contains("SPAWNER x1 \"§ePig spawner\""), out);
    }

    @Test
    void spawnEggRefusedWhenEggsAreOff() {
        // Eve claims the spawner first, so the egg check below runs for an owner.
        harness.run("setblock 400 64 0 SPAWNER ZOMBIE", "rightclick Eve 400 64 0", "tick 1");
        // With eggs turned off, the skeleton egg is refused, the spawner stays ZOMBIE and no menu
        // opens.
        String out = harness.run("give Eve SKELETON_SPAWN_EGG 1", "rightclick Eve 400 64 0", "tick 2", "show block 400 64 0", "show open Eve");
        assertTrue(out.contains("Spawn eggs cannot change spawners.") && out.contains(": ZOMBIE"), out);
        assertFalse(out.contains("Spawner upgrades"), out);
    }

    @Test
    void rightClickOpensUpgradeMenuForOwnerAndBypassOnly() {
        // Fay holds stone, not an egg. Each check closes the menu afterwards, so the next player's
        // right-click starts with no inventory open.
        harness.run("setblock 500 64 0 SPAWNER ZOMBIE", "rightclick Fay 500 64 0", "tick 1", "give Fay STONE 1");
        assertTrue(harness.run("rightclick Fay 500 64 0", "tick 2", "show open Fay", "close Fay").contains("§8Spawner upgrades"));
        assertTrue(harness.run("rightclick Op 500 64 0", "tick 2", "show open Op", "close Op").contains("§8Spawner upgrades"));
        String out = harness.run("rightclick Bob 500 64 0", "tick 2", "show open Bob");
        assertTrue(out.contains("This spawner belongs to Fay. You cannot open it.") && !out.contains("Spawner upgrades"), out);
    }

    @Test
    void otherPluginVetoesPlacingAndBreaking() {
        // Both the admin-given pig spawner at x 600 and the vanilla spawner at x 616 (chunks 37
        // and 38) are tried while placing is vetoed.
        vetoPlace = true;
        String out = harness.run("cmd console upgradeablespawners admin give Gus pig 1", "place Gus 600 64 0", "tick 3", "show block 600 64 0",
                "setblock 616 64 0 SPAWNER PIG", "rightclick Gus 616 64 0", "tick 1", "show block 616 64 0");
        // The flag is reset before the asserts, so a failing assert cannot leave placing vetoed
        // for later tests.
        vetoPlace = false;
        assertTrue(out.contains("AIR at 600 64 0") && !out.contains("Spawner placed."), out);
        // The vetoed claim must leave the vanilla spawner unowned and unchanged.
        assertTrue(!out.contains("This spawner is yours now.") && out.contains("616 64 0: PIG, delay 20"), out);
        // The placement at x 600 was cancelled, so it is placed again now that the veto is off.
        harness.run("place Gus 600 64 0", "tick 3");
        vetoBreak = true;
        out = harness.run("give Gus DIAMOND_PICKAXE 1 silk_touch:1", "break Gus 600 64 0", "show block 600 64 0", "show inv Gus");
        vetoBreak = false;
        // A vetoed break leaves the block in place, sends no removal message and drops no pig
        // spawner item.
        assertTrue(out.contains("SPAWNER at 600 64 0") && !out.contains("Spawner removed.") && !out.contains("Pig spawner"), out);
        // Gus still holds the silk-touch pickaxe, so this break runs under the same conditions as
        // the vetoed one.
        assertTrue(harness.run("break Gus 600 64 0").contains("Spawner removed."));
    }
}
