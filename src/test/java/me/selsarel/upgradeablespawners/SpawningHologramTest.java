/*
 * Checks the spawner hologram. With holograms on, it shows the type and spawn settings and goes
 * away when the block breaks. In paused-only mode, it shows the period cap as the reason once the
 * limit task keeps the spawner paused.
 */
package me.selsarel.upgradeablespawners;

import static me.selsarel.upgradeablespawners.Spawning.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawningHologramTest {
    @TempDir
    File dir;

    @Test
    void hologramShowsSpawnerLinesAndVanishesOnBreak() throws Exception {
        PluginHarness harness = start(dir, 50, "  enabled: true");
        String out = harness.run("show entities 3 64 3 4");
        // The text comes from the levels.yml that Spawning.start writes: interval value 1 and
        // period amount 50.
        assertTrue(out.contains("Zombie spawner") && out.contains("Every 1s, up to 50 mobs per period"), out);
        out = harness.run("break Alice 3 64 3", "tick 2", "show entities 3 64 3 4");
        assertFalse(out.contains("ARMOR_STAND"), out);
    }

    @Test
    void pausedOnlyHologramStaysWhileResumeFindsThePeriodStillFull() throws Exception {
        // With period amount 2 and 2 mobs a spawn, the first spawn fills the period. The limit
        // task therefore keeps the spawner paused, and the hologram names the cap.
        PluginHarness harness = start(dir, 2, "  enabled: true", "  only-paused: true");
        harness.run("tick 40");
        runLimitTask(harness);
        String out = harness.run("show block 3 64 3", "show entities 3 64 3 4");
        assertTrue(out.contains(PAUSED) && out.contains("2 mobs in 1h reached"), out);
    }
}
