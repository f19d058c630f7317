/*
 * Forwards join and quit events to the plugin's user registry and database, which do the loading
 * and saving.
 */
package me.selsarel.upgradeablespawners.listener;

import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Loads a player's data on join and saves it on quit.
 */
public final class PlayerListener extends BaseModule implements Listener {

    @EventHandler
    private void onJoin(PlayerJoinEvent e) {
        // Within one join, the registry is updated before the database handles the player.
        SpawnerPluginCore.getInstance().getUserRegistry().updatePlayer(e.getPlayer());
        UpgradeableSpawners.getPlugin().getDatabase().onPlayerJoin(e.getPlayer());
    }

    @EventHandler
    private void onQuit(PlayerQuitEvent e) {
        // A quit reaches only the database; the user registry is left untouched.
        UpgradeableSpawners.getPlugin().getDatabase().onPlayerQuit(e.getPlayer());
    }
}
