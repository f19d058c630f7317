/*
 * Declares a spawner in the API, located by a non-null Coordinate from the core model.
 */
package me.selsarel.upgradeablespawners.api.spawner;

import me.selsarel.upgradeablespawners.core.api.model.Coordinate;

import org.jetbrains.annotations.NotNull;

public interface Spawner {

    @NotNull
    Coordinate getCoordinate();
}
