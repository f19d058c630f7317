package me.selsarel.upgradeablespawners.util;

import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Static helpers for update checks and for firing Bukkit events.
 */
public final class UpdateChecker {

    private static boolean notified;

    /**
     * Passes false, so this check never logs its result.
     */
    public static CompletableFuture<String> checkLatestVersion(boolean message) {
        return fetchLatestVersion(false,
                SpawnerPluginCore.getInstance().getLogger(),
                SpawnerPluginCore.getInstance().getPluginWrapper().getResourceId(),
                SpawnerPluginCore.getInstance().getPlugin().getDescription().getVersion());
    }

    /**
     * Splits the given version into its major, minor and patch numbers.
     *
     * @param version The version in the form {@code major.minor.patch}
     * @return The major, minor and patch numbers, or an empty array if the version equals the running
     * version or cannot be parsed
     */
    private static int[] parseVersionParts(String version) {
        // A version equal to the running one returns the same empty array as an unparsable one.
        if (SpawnerPluginCore.getInstance().getPlugin().getDescription().getVersion().equals(version)) {
            return new int[0];
        }

        String[] data = version.split("\\.");
        try {
            return new int[]{Integer.parseInt(data[0]), Integer.parseInt(data[1]), Integer.parseInt(data[2])};
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            return new int[0];
        }
    }

    /**
     * The task id is not kept, so the repeating warning runs until the plugin's tasks are
     * cancelled.
     */
    private static void sendConsoleWarning(String msg) {
        // Repeats the warning every 40 ticks
        Bukkit.getScheduler().runTaskTimerAsynchronously(SpawnerPluginCore.getInstance().getPlugin(), () -> Bukkit.getConsoleSender().sendMessage(ChatColor.RED + msg), 0, 40);
    }

    /**
     * Tries to fetch the latest version of the resource with the provided id.
     *
     * @param message        Whether the result should be logged.
     * @param logger         The logger to use for the different logging levels.
     * @param pluginId       The id of the resource on the site.
     * @param currentVersion The current version of the resource.
     * @return A {@link CompletableFuture} with the newer version if one is available, otherwise the current version.
     */
    public static CompletableFuture<String> fetchLatestVersion(boolean message, Logger logger, String pluginId, String currentVersion) {
        // The blocking network read runs off the main thread via supplyAsync.
        return CompletableFuture.supplyAsync(() -> {
            try {

                String newVersion = SpigotResource.readUrl("https://api.spigotmc.org/legacy" +
                        "/update.php?resource=" + pluginId);
                // Only 1 counts as newer; both 0 and -1 keep the current version.
                if (compareVersions(currentVersion, newVersion) == 1) {
                    if (message) {
                        logger.info("There is a new version available: " + newVersion);
                    }
                    // New version
                    return newVersion;
                } else {
                    if (message) {
                        logger.info("You're using the latest version.");
                    }
                }

                return currentVersion;
            } catch (Throwable e) {
                return currentVersion;
            }
        });
    }

    /**
     * Tries to call the provided {@link Event} and returns whether the Event
     * has been cancelled if it is a {@link Cancellable}. Returns false
     * if the Event could not be called because there was an error or if
     * it is not cancelled.
     * <p>
     * Exceptions are always logged; a cancellation is logged if the
     * logging.api-events configuration option is enabled.
     *
     * @param event The event to call.
     * @return True if the event has been cancelled, otherwise false.
     */
    public static boolean callEvent(Event event) {
        try {
            Bukkit.getPluginManager().callEvent(event);
            // Events that cannot be cancelled, or were not cancelled, report false.
            if (!(event instanceof Cancellable) || !((Cancellable) event).isCancelled()) {
                return false;
            }

            if (SpawnerPluginCore.getInstance().getConfiguration().getBoolean("logging.api-events")) {
                SpawnerPluginCore.getInstance().info("Event " + event.getEventName() + " has been cancelled by a 3rd party plugin. Event: " + event.toString());
            }

            return true;
        } catch (Throwable e) {
            SpawnerPluginCore.getInstance().error("Failed to call event: " + event.toString(), e);
            return false;
        }
    }

    /**
     * Compares two version strings. Returns 1 if the new version is greater,
     * -1 if it is lower, and 0 if both are equal or the old version has more parts.
     *
     * @param old     Old version string (current version being used)
     * @param current New version string (new version released)
     */
    private static int compareVersions(String old, String current) {
        String[] o = old.split("\\.");
        String[] c = current.split("\\.");

        if (o.length > c.length) {
            return 0;
        }

        try {
            int major_old = Integer.parseInt(o[0]);
            int major_current = Integer.parseInt(c[0]);

            int minor_old = Integer.parseInt(o[1]);
            int minor_current = Integer.parseInt(c[1]);

            int patch_old = Integer.parseInt(o[2]);
            int patch_current = Integer.parseInt(c[2]);

            int result_major;
            // The first differing part decides, e.g. old 1.3.9 against new 1.4.0 differs at minor,
            // giving 1.
            if ((result_major = Integer.compare(major_current, major_old)) != 0) {
                return result_major;
            }

            int result_minor;
            if ((result_minor = Integer.compare(minor_current, minor_old)) != 0) {
                return result_minor;
            }

            int result_patch;
            if ((result_patch = Integer.compare(patch_current, patch_old)) != 0) {
                return result_patch;
            }

            return 0;
        } catch (NumberFormatException e) {
            Bukkit.getLogger().warning("Failed to compare versions " + old + " vs. " + current);
            e.printStackTrace();
            return 0;
        }
    }
}
