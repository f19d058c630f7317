/*
 * Default permission lookup built only on Bukkit's own permission checks. The LuckPerms subclass
 * overrides most methods and reuses getPermissionValue as its fallback scan. Numbered permissions
 * like "base.N" are scanned from the player's effective permissions to find the highest granted N.
 * A wildcard grant or a value too large for an int becomes a sentinel, which getPermissionText
 * renders through the "unlimited" message. Offline and write operations return already-completed
 * futures holding empty, false or null results.
 */
package me.selsarel.upgradeablespawners.permission;

import java.math.BigInteger;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.jetbrains.annotations.NotNull;

public class PermissionLookup {

    /**
     * The sentinel returned for wildcard grants and for positive values beyond int range. It is
     * far above numericLimit, so it always displays as unlimited.
     */
    private static int unlimitedValue = 1000000000;
    /**
     * Any value above this displays as the "unlimited" message. For example, 10000 shows as
     * "10000" while 10001 shows as unlimited.
     */
    private static int numericLimit = 10000;

    public CompletableFuture<Void> addPermission(UUID playerUID, String permission) {
        return CompletableFuture.completedFuture(null);
    }

    public int getPermissionValue(@Nullable Player player, @NotNull String permission) {
        // With no player there is nothing to scan, so the value is 0.
        if (player == null) {
            return 0;
        }

        // The trailing dot makes "spawner.limit" match only "spawner.limit.N" and not
        // "spawner.limits.N". The wildcard check then tests "spawner.limit.*".
        permission = permission + ".";
        if (player.hasPermission(permission + "*")) {
            return unlimitedValue;
        }

        final String checkFor = permission.toLowerCase();
        // Counting dots keeps only nodes exactly one segment deeper. "spawner.limit." has 2 dots,
        // so "spawner.limit.5" (2 dots) passes and "spawner.limit.a.5" (3 dots) is dropped.
        final int dots = StringUtils.countMatches(checkFor, ".");
        int highest = 0;

        for (PermissionAttachmentInfo info : player.getEffectivePermissions().stream().filter(pai -> {
            final String perm = pai.getPermission().toLowerCase();
            // Only grants set to true count, so a negated node never raises the value.
            return pai.getValue() && perm.startsWith(checkFor) && StringUtils.countMatches(perm, ".") == dots;
        }).collect(Collectors.toList())) {
            final String perm = info.getPermission().toLowerCase();
            // Takes the text after the last dot. For example, "spawner.limit.25" gives "25".
            final String number = perm.substring(perm.lastIndexOf(".")).substring(1);
            int value;

            try {
                value = Integer.parseInt(number);
            } catch (NumberFormatException ex) {
                // numbers that don't fit into an int
                try {
                    // A positive number past int range, such as "3000000000", is treated as
                    // unlimited. Negative numbers and non-numeric endings are skipped.
                    if (new BigInteger(number).signum() > 0) {
                        return unlimitedValue;
                    }
                } catch (Throwable ignored) {
                }

                continue;
            }

            // highest starts at 0, so no matching node, or only negative numbers, gives 0.
            if (value > highest) {
                highest = value;
            }
        }

        return highest;
    }

    private static String formatValue(int value) {
        if (value <= numericLimit) {
            return String.valueOf(value);
        } else {
            return SpawnerPluginCore.getInstance().messages.getString("unlimited");
        }
    }

    public final String getPermissionText(Player player, String permission) {
        return formatValue(getPermissionValue(player, permission));
    }

    public CompletableFuture<Set<UUID>> getPlayersWithPermission(String perm) {
        return CompletableFuture.completedFuture(Collections.emptySet());
    }

    public CompletableFuture<Boolean> checkPermissionOffline(UUID playerUID, String perm) {
        return CompletableFuture.completedFuture(false);
    }

    public boolean hasPermission(Player player, String permission) {
        return player.hasPermission(permission);
    }

    @NotNull
    public CompletableFuture<Boolean> hasPermissionCached(UUID playerUID, String permission) {
        Player player = Bukkit.getPlayer(playerUID);
        // Only online players are checked, so an offline UUID always gives false.
        return CompletableFuture.completedFuture(player != null && player.hasPermission(permission));
    }

    public boolean isLocalCache() {
        return true;
    }

    public CompletableFuture<Void> updateNumberedPermission(UUID playerUID, String permission, int current, int newLimit) {
        return CompletableFuture.completedFuture(null);
    }


}
