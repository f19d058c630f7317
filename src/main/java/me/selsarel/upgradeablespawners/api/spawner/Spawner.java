package me.selsarel.upgradeablespawners.api.spawner;

import me.selsarel.upgradeablespawners.api.blockwork.Coordinate;

import org.jetbrains.annotations.NotNull;

/**
 * A placed spawner, located by its coordinate.
 */
public interface Spawner {

    @NotNull
    Coordinate getCoordinate();
}
