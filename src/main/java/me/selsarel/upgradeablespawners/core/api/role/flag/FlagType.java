/*
 * Lists the two kinds a flag can be: ACTION or MANAGEMENT.
 */
package me.selsarel.upgradeablespawners.core.api.role.flag;

public enum FlagType {

    ACTION,

    MANAGEMENT
}
