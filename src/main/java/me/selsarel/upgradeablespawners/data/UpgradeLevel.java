/*
 * Holds one upgrade level: its type, id, cost and value. getFormattedValue shows spawn intervals
 * as a duration and every other type as the bare number.
 */
package me.selsarel.upgradeablespawners.data;

import me.selsarel.upgradeablespawners.core.time.util.TimeUtils;

public class UpgradeLevel {
    private UpgradeType type;
    private double cost;
    private int value;
    private int id;
    private static String NO_VALUE = "-1";

    public final UpgradeType getType() {
        return type;
    }

    public final double getCost() {
        return cost;
    }

    public final int getValue() {
        return value;
    }

    public final int getId() {
        return id;
    }

    public UpgradeLevel(UpgradeType type, int id, double cost, int value) {
        this.type = type;
        this.cost = cost;
        this.value = value;
        this.id = id;
    }

    public final String getFormattedValue() {
        if (type == UpgradeType.SPAWN_INTERVAL) {
            // value is in ticks, shown in seconds
            // Integer division at 20 ticks per second drops the remainder: 50 ticks shows as 2
            // seconds.
            return TimeUtils.formatDuration(value / 20, 2, false);
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * Leaves type null and the numbers at zero, so getFormattedValue returns "0" here, because
     * null never matches SPAWN_INTERVAL.
     */
    public UpgradeLevel() {
    }
}
