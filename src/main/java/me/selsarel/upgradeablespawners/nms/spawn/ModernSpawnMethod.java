/*
 * Finds addEntity(Entity, SpawnReason) on the world's runtime class, using the unversioned
 * net.minecraft.world.entity.Entity type. getMethod sees public methods only, inherited ones
 * included, and throws NoSuchMethodException if none matches.
 */
package me.selsarel.upgradeablespawners.nms.spawn;

import java.lang.reflect.Method;

import me.selsarel.upgradeablespawners.version.adapter.HexColorAdapter;
import me.selsarel.upgradeablespawners.version.adapter.VersionAdapter.ServerVersion;

import net.minecraft.world.entity.Entity;

import org.bukkit.event.entity.CreatureSpawnEvent;

public final class ModernSpawnMethod extends HexColorAdapter implements SpawnMethodProvider {
    public ModernSpawnMethod(ServerVersion version) {
        super(version);
    }

    @Override
    public final Method findAddEntityMethod(Object world) throws NoSuchMethodException {
        return world.getClass().getMethod("addEntity", Entity.class, CreatureSpawnEvent.SpawnReason.class);
    }
}
