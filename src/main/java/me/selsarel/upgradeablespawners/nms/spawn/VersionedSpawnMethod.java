/*
 * Finds addEntity on the world's runtime class, with the entity parameter type built from the
 * server version name as net.minecraft.server.<version>.Entity. Class.forName throws
 * ClassNotFoundException when that class is absent. getMethod throws NoSuchMethodException when no
 * public method matches.
 */
package me.selsarel.upgradeablespawners.nms.spawn;

import java.lang.reflect.Method;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.version.adapter.HexColorAdapter;
import me.selsarel.upgradeablespawners.version.adapter.VersionAdapter.ServerVersion;

import org.bukkit.event.entity.CreatureSpawnEvent;

public final class VersionedSpawnMethod extends HexColorAdapter implements SpawnMethodProvider {
    public VersionedSpawnMethod(ServerVersion version) {
        super(version);
    }

    @Override
    public final Method findAddEntityMethod(Object world) throws NoSuchMethodException, ClassNotFoundException {
        return world.getClass().getMethod("addEntity", Class.forName("net.minecraft.server." + SpawnerPluginCore.getInstance().getServerVersionName() + "." + "Entity"), CreatureSpawnEvent.SpawnReason.class);
    }
}
