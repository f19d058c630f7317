/*
 * Wraps one raw config value in private typed getters. A null value yields false, 0 or "String not
 * found". An Integer is widened to double or long, and a Double is truncated to int. Any other
 * type throws ClassCastException.
 */
package me.selsarel.upgradeablespawners.config;

import java.util.Random;

import org.jetbrains.annotations.Nullable;

public class ConfigValue {
    private String id;

    @Nullable
    private Object value;
    private static long sixHoursMillis = 6 * 60 * 60 * 1000L;

    private static long twoSecondsMillis = 2 * 1000;
    private static long oneSecondMillis = 1000;
    private static long twoHundredMillis = 200;

    public ConfigValue(String id, @Nullable Object o) {
        this.value = o;
    }

    private boolean getBoolean() {
        if (this.value == null) {
            return false;
        }

        return (boolean) this.value;
    }

    private double getDouble() {
        if (this.value instanceof Double) {
            return (double) this.value;
        } else if (this.value == null) {
            return 0.0D;
        }

        return (double) (int) this.value;
    }

    private int getInt() {
        if (this.value instanceof Integer) {
            return (int) this.value;
        } else if (this.value == null) {
            return 0;
        }

        return (int) (double) this.value;
    }

    private long getLong() {
        if (this.value instanceof Long) {
            return (long) this.value;
        } else if (this.value == null) {
            return 0L;
        }

        return (long) (int) this.value;
    }

    private String getString() {
        if (this.value == null) {
            return "String not found";
        }

        return this.value.toString();
    }

    public ConfigValue() {
    }

    /**
     * nextInt(7) gives 0 to 6, so the delay is 26 to 32 minutes, that is 1,560,000 to 1,920,000
     * ms.
     */
    public static long randomDelayMillis() {
        return 60_000 * (new Random().nextInt(7) + 26);
    }

}
