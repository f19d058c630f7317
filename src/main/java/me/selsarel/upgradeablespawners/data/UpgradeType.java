/*
 * Kinds of spawner upgrade; a spawner's level is looked up for each kind.
 */
package me.selsarel.upgradeablespawners.data;

public enum UpgradeType {
    SPAWN_INTERVAL,
    PERIOD_AMOUNT,
    PLAYER_RANGE,
    NEARBY_ENTITIES,
    SPAWN_AMOUNT;
}
