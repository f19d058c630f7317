/*
 * Checks the plot hook on a server of its own. Before the plug-in loads, Alice gets a plot from 0
 * 0 to 20 20 in world with Bob trusted. Spawners inside the plot and one on the road at x 50 are
 * then claimed, opened and broken. Alice and Bob may use the plot, while Carol is refused both
 * inside it and on the road.
 */
package me.selsarel.upgradeablespawners;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The PlotSquared hook on the served plotsquared-core: its own server, as a plot world takes the whole world "world". */
class PlotSquaredHookTest {
    @TempDir
    File dir;

    @Test
    void plotOwnerAndTrustedAllowedStrangerAndRoadRefused() throws Exception {
        // beforeLoad is static and read by the constructor, so it must be set first. This enables
        // the plot plug-in and lays the claim before this plug-in is loaded.
        PluginHarness.beforeLoad = new String[]{"enable com.plotsquared.standin.PlotSquaredStandIn PlotSquared",
                "control PlotSquared claim Alice Bob world 0 0 20 20"};
        PluginHarness harness = new PluginHarness(dir);
        WorldTest.join(harness, "Alice", "Bob", "Carol");
        harness.run("setblock 5 64 5 spawner pig", "setblock 6 64 5 spawner pig", "setblock 50 64 5 spawner pig");
        assertTrue(harness.run("rightclick Carol 5 64 5").contains("You cannot claim a spawner here"));
        assertTrue(harness.run("rightclick Alice 5 64 5").contains("This spawner is yours now"));
        assertTrue(harness.run("rightclick Bob 6 64 5").contains("This spawner is yours now"));
        // Outside the plot, a plot world's road belongs to nobody.
        assertTrue(harness.run("rightclick Carol 50 64 5").contains("You cannot claim a spawner here"));
        // Once Alice owns the spawner, Carol can neither open it nor break it. Bob, being trusted,
        // sees the upgrades menu a tick after his click.
        assertTrue(harness.run("rightclick Carol 5 64 5").contains("You cannot open it"));
        assertTrue(harness.run("rightclick Bob 5 64 5", "tick 1", "show open Bob").contains("Spawner upgrades"));
        assertTrue(harness.run("break Carol 5 64 5").contains("broken: false"));
    }
}
