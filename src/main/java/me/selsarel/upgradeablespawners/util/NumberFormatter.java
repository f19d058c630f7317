/*
 * Formats whole floats as integers and others with two decimals, e.g. 3.0→"3", 2.5→"2.50".
 */
package me.selsarel.upgradeablespawners.util;

public final class NumberFormatter {

    private static String formatNumber(float f) {
        if (f % 1 == 0) {
            return String.valueOf((int) f);
        }

        return String.format("%.2f", f);
    }

}
