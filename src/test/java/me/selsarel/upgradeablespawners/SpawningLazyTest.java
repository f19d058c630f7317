/*
 * Checks that with no-conditions the spawner spawns once even after Alice has left. After that
 * spawn, the block shows the paused delay range.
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

class SpawningLazyTest {
    @TempDir
    File dir;

    @Test
    void lazyModeSpawnsWithoutPlayerAndParksTheBlock() throws Exception {
        PluginHarness harness = start(dir, 50, "  no-conditions: true");
        harness.run("quit Alice", "tick 22");
        // Exactly 2 tagged zombies means exactly one spawn of spawn_amount 2 happened in 22 ticks,
        // with no player nearby.
        assertEquals(2, tagged(harness));
        assertTrue(harness.run("show block 3 64 3").contains(PAUSED));
    }
}
