/*
 * Checks the area mob limit, with at most 2 entities nearby and the hologram shown only while
 * paused. After 90 ticks more zombies are around than allowed, and one run of the limit task
 * pauses the spawner and adds the hologram. Killing every zombie then lets the next run resume it
 * and remove the hologram.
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

class SpawningAreaLimitTest {
    @TempDir
    File dir;

    @Test
    void areaLimitPausesOnlyPausedHologramAndKillingResumes() throws Exception {
        // Period amount 50 keeps the period cap out of the way, so only the area limit can pause
        // the spawner.
        PluginHarness harness = start(dir, 50, "    max-entities: 2", "  enabled: true", "  only-paused: true");
        String out = harness.run("tick 90", "show entities 3 64 3 4");
        // At least 3 tagged zombies means the limit of 2 is exceeded. There is still no armor
        // stand, because the spawner is not paused until the limit task runs.
        assertTrue(tagged(harness) >= 3 && !out.contains("ARMOR_STAND"), out);
        runLimitTask(harness);
        out = harness.run("show block 3 64 3", "show entities 3 64 3 4");
        assertTrue(out.contains(PAUSED) && out.contains("Too many mobs nearby (most 2)"), out);
        mobs(harness, EntityType.ZOMBIE).forEach(e -> ((LivingEntity) e).setHealth(0));
        runLimitTask(harness);
        out = harness.run("show block 3 64 3", "show entities 3 64 3 4");
        assertFalse(out.contains(PAUSED) || out.contains("ARMOR_STAND"), out);
    }
}
