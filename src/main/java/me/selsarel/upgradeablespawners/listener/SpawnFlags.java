package me.selsarel.upgradeablespawners.listener;

import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.data.SpawnerConfig;
import me.selsarel.upgradeablespawners.database.SpawnerDatabase;
import me.selsarel.upgradeablespawners.database.model.spawner.SpawnerWorld;
import me.selsarel.upgradeablespawners.spawner.SpawnerImpl;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.SpawnerSpawnEvent;

/**
 * Hands mobs spawned by stored spawners to their spawner and sets the experience spawner mobs drop.
 */
public final class SpawnFlags extends BaseModule implements Listener {
    /**
     * Set while EntityHandler fires the events of its own spawns, which it hands to the spawner
     * itself.
     */
    public static boolean ignoreSpawnEvent = false;

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    private void onSpawnerSpawn(SpawnerSpawnEvent e) {
        if (ignoreSpawnEvent) {
            return;
        }

        Block block = e.getSpawner().getBlock();
        SpawnerImpl spawner = SpawnerLoader.getSpawnerAt(block);

        // A vanilla spawner is claimed for no owner when it spawns, if the config says so.
        if (spawner == null) {
            SpawnerWorld world;
            if (!SpawnerConfig.vanillaClaimOnSpawn || (world = SpawnerLoader.getWorldData(block.getWorld())) == null
                    || (spawner = SpawnerListener.convertSpawner(e, SpawnerDatabase.getDefaultPlayer(), world, block, false)) == null) {
                return;
            }
        }

        // In lazy mode the spawner's tasks do the spawning, not the block.
        if (SpawnerImpl.lazyMode) {
            e.setCancelled(true);
            return;
        }

        // The block spawns one mob; the rest of the spawn amount joins it at its location.
        if (spawner.handleEntity(e.getEntity())) {
            try {
                UpgradeableSpawners.getPlugin().getEntityHandler().spawnEntities(spawner, spawner.getRemainingSpawns(), e.getLocation());
            } catch (ReflectiveOperationException ex) {
                SpawnerPluginCore.getInstance().error("Failed to spawn entities.", ex);
            }
        }
    }

    @EventHandler
    private void onEntityDeath(EntityDeathEvent e) {
        if (SpawnerConfig.isSpawnerEntity(e.getEntity())) {
            e.setDroppedExp(SpawnerConfig.xpDrop);
        }
    }
}
