// Stand-in of the Bukkit API: org.bukkit.util.NumberConversions (the one helper the plug-in calls).
package org.bukkit.util;

public final class NumberConversions {
    private NumberConversions() {
    }

    public static double square(double num) {
        return num * num;
    }
}
