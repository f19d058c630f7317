package me.selsarel.upgradeablespawners.core.time.util;

import java.util.concurrent.TimeUnit;

/**
 * Time helpers: elapsed time since a timestamp and durations as text.
 */
public final class TimeUtils {
    private static final long[] UNIT_SECONDS = {86400, 3600, 60, 1};
    private static final String[] SHORT_NAMES = {"d", "h", "m", "s"};
    private static final String[] LONG_NAMES = {" days", " hours", " minutes", " seconds"};

    private TimeUtils() {
    }

    /**
     * Whole units ("s", "m", "h" or "d") elapsed since the given epoch millis.
     */
    public static long elapsedUnits(long startMillis, String unit) {
        long millis = System.currentTimeMillis() - startMillis;
        switch (unit) {
            case "d":
                return TimeUnit.MILLISECONDS.toDays(millis);
            case "h":
                return TimeUnit.MILLISECONDS.toHours(millis);
            case "m":
                return TimeUnit.MILLISECONDS.toMinutes(millis);
            default:
                return TimeUnit.MILLISECONDS.toSeconds(millis);
        }
    }

    /**
     * The duration in its largest units, at most maxUnits of them ("1h 5m"), with long unit names when
     * longNames is set.
     */
    public static String formatDuration(long seconds, int maxUnits, boolean longNames) {
        StringBuilder text = new StringBuilder();
        int used = 0;
        for (int i = 0; i < UNIT_SECONDS.length && used < maxUnits; i++) {
            long amount = seconds / UNIT_SECONDS[i];
            if (amount == 0 && !(i == UNIT_SECONDS.length - 1 && used == 0)) {
                continue;
            }
            seconds -= amount * UNIT_SECONDS[i];
            text.append(used++ > 0 ? " " : "").append(amount).append(longNames ? LONG_NAMES[i] : SHORT_NAMES[i]);
        }
        return text.toString();
    }

    public static String formatSeconds(long seconds) {
        return formatDuration(seconds, 2, false);
    }
}
