/*
 * Checks butcher mode set as the default setting. Pigs and zombies from the two spawners die at
 * once and leave only drops on the ground. The pig spawner must leave porkchop, and Alice's zombie
 * spawner may add rotten flesh.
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

class SpawningButcherTest {
    @TempDir
    File dir;

    @Test
    void butcherModeLeavesOnlyDrops() throws Exception {
        PluginHarness harness = start(dir, 50, "  default-settings_list: [BUTCHER]");
        // A pig spawner is added at 3 64 8 beside the zombie spawner; 25 ticks cover at least one
        // 1 s interval.
        harness.run("cmd console upgradeablespawners admin give Alice PIG", "place Alice 3 64 8", "tick 25");
        assertTrue(mobs(harness, EntityType.PIG).isEmpty() && mobs(harness, EntityType.ZOMBIE).isEmpty());
        List<Entity> items = mobs(harness, EntityType.DROPPED_ITEM);
        assertTrue(items.stream().anyMatch(i -> ((Item) i).getItemStack().getType() == Material.PORKCHOP));
        // Every dropped item must be one of the two mob drops; anything else fails the test.
        assertTrue(items.stream().allMatch(i -> ((Item) i).getItemStack().getType() == Material.PORKCHOP
                || ((Item) i).getItemStack().getType() == Material.ROTTEN_FLESH));
    }
}
