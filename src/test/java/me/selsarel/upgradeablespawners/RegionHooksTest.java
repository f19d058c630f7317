/*
 * Tests every protection hook on one shared server. start enables each region plug-in and lays its
 * claim before this plug-in loads. Each test then works at the x of one claim and checks claiming,
 * opening and breaking for owner Alice, member Bob and stranger Carol. The server and dir are
 * static, so every test keeps to its own x range to avoid touching spawners placed by another
 * test. The run helper swaps X and X1 in console lines for the chosen coordinate.
 */
package me.selsarel.upgradeablespawners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.selsarel.upgradeablespawners.core.regions.AbstractRegionManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * One server with every protection stand-in enabled before the plug-in loads; stand-in i holds the area x i*100..i*100+20,
 * z 0..20 of Alice with member Bob; Carol is a stranger. x 1000 is outside every area (wilderness).
 */
class RegionHooksTest {
    /**
     * Each entry is a class name followed by a plug-in name. Its index fixes its claim at x
     * index*100, so reordering the list moves every area, and the x values in the CSV rows must
     * move with it.
     */
    private static final String[] PLUGINS = {"com.sk89q.worldguard.WorldGuardStandIn WorldGuard",
            "com.bgsoftware.superiorskyblock.SuperiorSkyblockStandIn SuperiorSkyblock2", "world.bentobox.bentobox.BentoBoxStandIn BentoBox",
            "com.iridium.iridiumskyblock.IridiumSkyblockStandIn IridiumSkyblock", "me.selsarel.lands.api.LandsStandIn Lands",
            "me.TechsCode.UltraRegions.UltraRegionsStandIn UltraRegions", "me.ryanhamshire.GriefPrevention.GriefPreventionStandIn GriefPrevention",
            "com.palmergames.bukkit.towny.TownyStandIn Towny", "com.bekvon.bukkit.residence.ResidenceStandIn Residence"};
    private static final String CLAIMED = "This spawner is yours now";
    @TempDir
    static File dir;
    static PluginHarness harness;

    @BeforeAll
    static void start() throws Exception {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < PLUGINS.length; i++) {
            lines.add("enable " + PLUGINS[i]);
            // For example, index 2 gives "control BentoBox claim Alice Bob world 200 0 220 20".
            lines.add("control " + PLUGINS[i].split(" ")[1] + " claim Alice Bob world " + i * 100 + " 0 " + (i * 100 + 20) + " 20");
        }
        PluginHarness.beforeLoad = lines.toArray(String[]::new);
        harness = new PluginHarness(dir);
        // All three players get the same permission, so only their claim membership differs.
        WorldTest.join(harness, "Alice uspawners.spawners.20", "Bob uspawners.spawners.20", "Carol uspawners.spawners.20");
    }

    private static String run(int x, String... lines) {
        List<String> out = new ArrayList<>();
        // X1 must be replaced before X: replacing X first would turn X1 at x 100 into 1001 instead
        // of 101.
        for (String line : lines) out.add(line.replace("X1", String.valueOf(x + 1)).replace("X", String.valueOf(x)));
        return harness.run(out.toArray(String[]::new));
    }

    /**
     * The x values 0 to 500 are the claims of the first six entries in PLUGINS. The boolean says
     * whether Bob counts as a member there.
     */
    @ParameterizedTest
    @CsvSource({"0, true", "100, true", "200, true", "300, true", "400, true",
            // The UltraRegions API names only the owner: members count as strangers.
            "500, false"})
    void ownerAndMemberAllowedStrangerRefused(int x, boolean member) {
        // There are two spawners: Alice claims the one at X, which leaves the one at X1 free for
        // Bob.
        run(x, "setblock X 64 5 spawner pig", "setblock X1 64 5 spawner pig");
        assertTrue(run(x, "rightclick Carol X 64 5").contains("You cannot claim a spawner here"));
        assertTrue(run(x, "rightclick Alice X 64 5").contains(CLAIMED));
        assertEquals(member, run(x, "rightclick Bob X1 64 5").contains(CLAIMED));
        // Carol is refused on the spawner Alice now owns. The tick lets the click's effect happen
        // before the open inventory is listed.
        assertTrue(run(x, "rightclick Carol X 64 5", "tick 1", "show open Carol").contains("You cannot open it"));
        assertEquals(member, run(x, "rightclick Bob X 64 5", "tick 1", "show open Bob", "close Bob").contains("Spawner upgrades"));
        assertTrue(run(x, "break Carol X 64 5").contains("broken: false"));
    }

    /** Hooks that are not priorized are registered, but the plug-in's checks ask only the priorized ones. */
    @ParameterizedTest
    @CsvSource({"600, GriefPrevention", "700, Towny", "800, Residence"})
    void notPriorizedHookIsRegisteredButNotAsked(int x, String name) {
        // The provider is registered, yet the steps below show its claim is ignored: stranger
        // Carol claims inside it, and member Bob cannot open Carol's spawner.
        assertTrue(AbstractRegionManager.get().hasProvider(name));
        run(x, "setblock X 64 5 spawner pig");
        assertTrue(run(x, "rightclick Carol X 64 5").contains(CLAIMED));
        assertTrue(run(x, "rightclick Bob X 64 5", "tick 1", "show open Bob").contains("You cannot open it"));
    }

    @Test
    void wildernessIsOpenToAnyone() {
        // x 1000 lies past the last claim, which spans 800 to 820.
        run(1000, "setblock X 64 5 spawner pig");
        assertTrue(run(1000, "rightclick Carol X 64 5").contains(CLAIMED));
    }

    @Test
    void landsLevelCountsPlacedAndBrokenSpawners() {
        // This adds another claim at 1400 for the plug-in controlled here. The show output counts
        // claimed spawners toward 2. It reads 0/2 after setblock alone, 2/2 once Alice and Bob
        // each claim one, and 1/2 after Alice breaks hers.
        harness.run("control Lands claim Alice Bob world 1400 0 1420 20", "control Lands level land L1 2",
                "setblock 1410 64 10 spawner pig", "setblock 1411 64 10 spawner pig");
        assertTrue(harness.run("control Lands show").contains("land2: 0/2 not met"));
        harness.run("rightclick Alice 1410 64 10", "rightclick Bob 1411 64 10");
        assertTrue(harness.run("control Lands show").contains("land2: 2/2 met"));
        harness.run("break Alice 1410 64 10");
        assertTrue(harness.run("control Lands show").contains("land2: 1/2 not met"));
    }
}
