/*
 * Declares a spawner-API player identified by a non-null UUID.
 */
package me.selsarel.upgradeablespawners.api.player;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public interface SpawnerPlayer {

    @NotNull
    UUID getUID();
}
