/*
 * Checks the basic spawn loop. Within 22 ticks of a 1 s interval, one spawn brings 2 tagged
 * zombies. Once Alice quits, 60 more ticks bring none, because no player is in range.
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

class SpawningTest {
    @TempDir
    File dir;

    @Test
    void spawnsTaggedMobsAtIntervalOnlyWithPlayerInRange() throws Exception {
        PluginHarness harness = start(dir, 50);
        harness.run("tick 22");
        assertEquals(2, mobs(harness, EntityType.ZOMBIE).size());
        assertEquals(2, tagged(harness));
        harness.run("quit Alice", "tick 60");
        assertEquals(2, mobs(harness, EntityType.ZOMBIE).size());
    }
}
