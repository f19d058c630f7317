/*
 * Spawns a spawner's mobs at a nearby open spot. spawnEntities picks one location through
 * getSpawnLocation, then calls spawnEntity repeatedly. Each spawnEntity call builds the entity
 * through VersionAdapter, fires the spawner and creature spawn events with
 * SpawnFlags.ignoreSpawnEvent set, then adds the entity to the world by reflection. The spawn
 * location is cached on the spawner and reused while its block stays non-solid.
 */
package me.selsarel.upgradeablespawners.integration.entities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import me.selsarel.upgradeablespawners.spawner.SpawnerImpl;
import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.util.UpdateChecker;
import me.selsarel.upgradeablespawners.version.adapter.ReflectionUtil;
import me.selsarel.upgradeablespawners.version.adapter.VersionAdapter;
import me.selsarel.upgradeablespawners.listener.SpawnFlags;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.SpawnerSpawnEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EntityHandler {

    /**
     * Shared by every getSpawnLocation call to pick the random offsets.
     */
    private final Random random = new Random();

    private static boolean callSpawnEvent(CreatureSpawner spawner, Entity entity) {
        // flag stays set while the spawn events are being fired
        SpawnFlags.ignoreSpawnEvent = true;
        // The || short-circuits: when the first callEvent returns true, the CreatureSpawnEvent is
        // never fired.
        final boolean cancelled = UpdateChecker.callEvent(new SpawnerSpawnEvent(entity, spawner)) || UpdateChecker.callEvent(new CreatureSpawnEvent((LivingEntity) entity, CreatureSpawnEvent.SpawnReason.SPAWNER));
        SpawnFlags.ignoreSpawnEvent = false;

        return cancelled;
    }

    /**
     * Spawns max - 1 entities: for amount = 3, three in lazy mode and two otherwise; amount <= 1
     * outside lazy mode spawns none. All use one location.
     */
    public void spawnEntities(SpawnerImpl spawner, int amount, @Nullable Location loc) throws ClassNotFoundException, InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        int max = SpawnerImpl.lazyMode ? amount + 1 : amount;
        if (loc == null) {
            loc = this.getSpawnLocation(spawner);
        }

        // The loop stops early as soon as spawnEntity returns false, so fewer entities than the
        // count may spawn.
        for (int c = 1; c < max; ++c) {
            if (!this.spawnEntity(spawner, loc)) {
                return;
            }
        }

    }

    @NotNull
    protected final Location getSpawnLocation(SpawnerImpl spawner) {
        Location spawnerBlockLoc = spawner.getSpawnerCoordinate().getLocation();
        @Nullable Location location;
        // A cached location is only reused while its block is still not solid.
        if ((location = spawner.getCachedLocation()) != null && this.validateSpawnLoc(location)) {
            return location;
        } else {
            int x = spawnerBlockLoc.getBlockX();
            int y = spawnerBlockLoc.getBlockY();
            int z = spawnerBlockLoc.getBlockZ();
            World world = spawnerBlockLoc.getWorld();

            // Tries six random spots at the spawner's y, each with x and z offsets of up to 3.5
            // blocks.
            for (int c = 0; c < 6; ++c) {
                // For example, nextDouble 0.5 with nextBoolean false at block x 10 gives x = 10 -
                // 1.75 = 8.25.
                Location loc = new Location(world, x + random.nextDouble() * 3.5 * (random.nextBoolean() ? 1 : -1), y, z + random.nextDouble() * 3.5 * (random.nextBoolean() ? 1 : -1));
                if (this.validateSpawnLoc(loc)) {
                    spawner.setCachedLocation(loc);
                    return loc;
                }
            }

            // Fallback when all six tries land in solid blocks: one block above the spawner, and
            // this spot is not cached.
            return spawnerBlockLoc.add(0.0D, 1.0D, 0.0D);
        }
    }

    protected boolean spawnEntity(SpawnerImpl spawner, Location location) throws ClassNotFoundException, InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        // Index 0 holds the server-internal entity, and index 1 holds its Bukkit wrapper.
        Object[] result = VersionAdapter.createNmsEntity(spawner.getEntityType(), location);
        Entity bukkitEntity = (Entity) result[1];
        // A true result skips adding the entity and still lets spawnEntities keep looping.
        if (EntityHandler.callSpawnEvent(spawner.getCreatureSpawner(), bukkitEntity)) {
            return true;
        }
        World world = location.getWorld();

        Object nmsEntity = result[0];
        CreatureSpawnEvent.SpawnReason reason = CreatureSpawnEvent.SpawnReason.SPAWNER;
        Class craftWorld = ReflectionUtil.getCraftBukkitClass("CraftWorld");
        Object craftWorldArg = craftWorld.cast(world);
        // The world is cast to the CraftBukkit world class so the reflected add-entity method can
        // be invoked with spawn reason SPAWNER.
        Method addEntity = UpgradeableSpawners.getPlugin().getSpawnMethod().findAddEntityMethod(world);
        addEntity.invoke(craftWorldArg, nmsEntity, reason);
        // This result decides whether spawnEntities goes on to the next entity.
        return spawner.handleEntity(bukkitEntity);
    }

    private boolean validateSpawnLoc(Location location) {
        // Any block type that is not solid, such as air, counts as a valid spot.
        return !location.getBlock().getType().isSolid();
    }

}
