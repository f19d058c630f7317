// Stand-in for WorldGuard's Bukkit plug-in class: wraps Bukkit players as LocalPlayers.
package com.sk89q.worldguard.bukkit;

import java.util.UUID;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.LocalPlayer;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Unlike WorldGuard's plug-in class, this is no JavaPlugin; inst() gives one instance made when
 * the class loads.
 */
public class WorldGuardPlugin {
    private static final WorldGuardPlugin INSTANCE = new WorldGuardPlugin();

    public static WorldGuardPlugin inst() {
        return INSTANCE;
    }

    public LocalPlayer wrapPlayer(Player player) {
        return new Wrapped(player.getUniqueId(), player);
    }

    public LocalPlayer wrapOfflinePlayer(OfflinePlayer player) {
        return new Wrapped(player.getUniqueId(), player instanceof Player online ? online : null);
    }

    private record Wrapped(UUID getUniqueId, Player online) implements LocalPlayer {
        @Override
        public World getWorld() {
            return online == null ? null : online.getWorld()::getName;
        }

        @Override
        public boolean hasPermission(String permission) {
            return online != null && online.hasPermission(permission);
        }
    }
}
