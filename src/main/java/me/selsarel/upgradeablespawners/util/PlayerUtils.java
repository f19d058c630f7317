package me.selsarel.upgradeablespawners.util;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import org.bukkit.entity.Player;

public final class PlayerUtils {
    private PlayerUtils() {
    }

    /**
     * The highest n of the player's "base.n" permissions, through the core's permission handler.
     */
    public static int getPermissionLimit(Player player, String base) {
        return SpawnerPluginCore.getInstance().getPermissionHandler().getPermissionValue(player, base);
    }
}
