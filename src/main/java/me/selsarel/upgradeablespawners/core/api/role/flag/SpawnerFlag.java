/*
 * Subtype of Flag declaring no methods beyond those inherited.
 */
package me.selsarel.upgradeablespawners.core.api.role.flag;

public interface SpawnerFlag extends Flag {
}
