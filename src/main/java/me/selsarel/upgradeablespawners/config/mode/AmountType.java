/*
 * Marks a configured number as either a percentage or an absolute total.
 */
package me.selsarel.upgradeablespawners.config.mode;

public enum AmountType {

    PERCENTAGE, TOTAL;

}
