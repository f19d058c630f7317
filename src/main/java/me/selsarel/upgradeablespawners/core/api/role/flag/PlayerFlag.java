/*
 * Subtype of Flag that adds no methods of its own.
 */
package me.selsarel.upgradeablespawners.core.api.role.flag;

public interface PlayerFlag extends Flag {
}
