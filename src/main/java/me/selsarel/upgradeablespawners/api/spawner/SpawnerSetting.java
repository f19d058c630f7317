/*
 * Lists the settings a spawner can carry; BUTCHER is the only one.
 */
package me.selsarel.upgradeablespawners.api.spawner;

public enum SpawnerSetting {

    BUTCHER
}
