/*
 * Adds an already built server entity to a Bukkit world by reflection. The world is cast to the
 * CraftBukkit CraftWorld class, and the plugin's spawn method provider finds the version-specific
 * addEntity method. That method is then invoked with the spawn reason. Any lookup or call failure
 * comes back as one of the declared checked exceptions.
 */
package me.selsarel.upgradeablespawners.nms.spawn;

import java.lang.reflect.InvocationTargetException;

import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.version.adapter.ReflectionUtil;

import org.bukkit.World;
import org.bukkit.event.entity.CreatureSpawnEvent;

public final class EntitySpawner {
    public static void spawnEntity(World world, Object entity, CreatureSpawnEvent.SpawnReason spawnReason) throws InvocationTargetException, IllegalAccessException, ClassNotFoundException, NoSuchMethodException {
        Object craftWorld = ReflectionUtil.getCraftBukkitClass("CraftWorld").cast(world);
        UpgradeableSpawners.getPlugin().getSpawnMethod().findAddEntityMethod(world).invoke(craftWorld, entity, spawnReason);
    }
}
