/*
 * Extends Coordinate with a mob entry and a map of upgrade levels per upgrade type; the
 * constructor reduces the location to its world and block coordinates.
 */
package me.selsarel.upgradeablespawners.storage.model.world;

import java.util.Map;

import me.selsarel.upgradeablespawners.core.api.model.Coordinate;
import me.selsarel.upgradeablespawners.data.MobEntry;
import me.selsarel.upgradeablespawners.data.UpgradeLevel;
import me.selsarel.upgradeablespawners.data.UpgradeType;

import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;

/**
 * A spawner's block position with its mob and upgrade levels.
 */
public final class SpawnerCoordinate extends Coordinate {
    /**
     * Public and non-final, so callers can swap the spawner's mob in place.
     */
    public MobEntry mobEntry;
    /**
     * Stored as given, not copied, so changes by the caller or through getLevelMap show here.
     */
    private final Map<UpgradeType, UpgradeLevel> levels;

    public SpawnerCoordinate(@NotNull Location location, @NotNull Map<UpgradeType, UpgradeLevel> levels, @NotNull MobEntry mobEntry) {
        // Block coordinates floor the doubles, so 10.7 becomes block 10 and -0.5 becomes -1.
        super(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
        this.levels = levels;
        this.mobEntry = mobEntry;
    }

    /**
     * Null when the map has no entry for the type.
     */
    public UpgradeLevel getLevel(UpgradeType type) {
        return this.levels.get(type);
    }

    /**
     * The live map.
     */
    public Map<UpgradeType, UpgradeLevel> getLevelMap() {
        return this.levels;
    }
}
