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

class SpawningPeriodResetTest {
    @TempDir
    File dir;

    @Test
    void elapsedPeriodResetsTheCountInsteadOfPausing() throws Exception {
        PluginHarness harness = start(dir, 5, "    time_time: 1");
        harness.run("tick 22");
        Thread.sleep(1100);
        String out = harness.run("tick 100", "show block 3 64 3");
        assertTrue(tagged(harness) >= 6, out);
        assertFalse(out.contains(PAUSED), out);
    }
}
