/*
 * Checks the per-period mob cap. Reaching the cap pauses the spawner with a hologram, and once the
 * period has passed in wall time the limit task resumes it. Period amount 0 sets no cap at all.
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

class SpawningPeriodTest {
    @TempDir
    File dir;

    @Test
    void periodCapPausesWithHologramAndResumesAfterPeriod() throws Exception {
        // The period is 5 s with a cap of 5 mobs. At 2 mobs a spawn the third spawn adds only 1,
        // so 2+2+1 gives the 5 counted below.
        PluginHarness harness = start(dir, 5, "  enabled: true", "    time_time: 5");
        String out = harness.run("tick 90", "show block 3 64 3", "show entities 3 64 3 4");
        assertEquals(5, tagged(harness), out);
        assertTrue(out.contains(PAUSED) && out.contains("5 mobs in 5s reached"), out);
        // The sleep is wall time, longer than the 5 s period, so the next limit task run finds the
        // period over.
        Thread.sleep(5100);
        runLimitTask(harness);
        out = harness.run("tick 30", "show block 3 64 3", "show entities 3 64 3 4");
        assertFalse(out.contains(PAUSED) || out.contains("Paused"), out);
        assertTrue(out.contains("(20-30)") && out.contains("Zombie spawner"), out);
    }

    @Test
    void periodAmountZeroIsNoCap() throws Exception {
        // A period amount of 0 sets no cap, so one spawn within 22 ticks gives its full 2 zombies.
        PluginHarness harness = start(dir, 0);
        harness.run("tick 22");
        assertEquals(2, tagged(harness));
    }
}
