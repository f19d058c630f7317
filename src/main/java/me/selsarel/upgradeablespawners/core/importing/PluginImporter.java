/*
 * Runs a one-shot import of another plugin's data off the server thread. importData tells the
 * sender it has started and hands runImport to CompletableFuture.runAsync. runImport first lets
 * the subclass read its source in prepareImport, where sessions are obtained through getPlayerData
 * and cached in the players map. It then passes every cached session to savePlayer, calls
 * finishImport and tells the sender to restart. An exception thrown from runImport is logged
 * through the core's error method.
 */
package me.selsarel.upgradeablespawners.core.importing;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Base for importing data from another plugin. Player sessions gathered through getPlayerData
 * are each passed to savePlayer after prepareImport returns.
 */
public abstract class PluginImporter {

    /**
     * The source plugin; only its name is used, in messages and logs.
     */
    private Plugin plugin;
    private CommandSender sender;
    /**
     * Plain HashMap, with no locking around the check-then-put in getPlayerData.
     */
    private Map<UUID, PlayerSession> players = new HashMap<>();

    public PluginImporter(Plugin plugin, CommandSender executor) {
        this.plugin = plugin;
        this.sender = executor;
    }

    /**
     * The returned future completes normally even when the import fails, because exceptionally
     * logs the error and turns it into a null result; with no executor given, runAsync runs on the
     * common fork-join pool.
     */
    public final CompletableFuture<Void> importData() {
        SpawnerPluginCore core = SpawnerPluginCore.getInstance();
        core.messages.sendPrefixed(sender, ChatColor.GRAY + "Processing import from plugin " + getName() + ".");

        return CompletableFuture.runAsync(this::runImport)
                .exceptionally(e -> {
                    SpawnerPluginCore.getInstance().error("Failed to import data from 3rd party plugin: " + getName(), e);
                    return null;
                });
    }

    private String getName() {
        return plugin.getName();
    }

    private boolean hasPlayer(UUID uuid) {
        return players.containsKey(uuid);
    }

    /**
     * Returns the cached session for the UUID, creating it with createPlayer and caching it on the
     * first request, so repeated lookups share one session and that session is saved only once.
     */
    @NotNull
    public final PlayerSession getPlayerData(UUID uuid) {
        PlayerSession player = players.get(uuid);

        if (player == null) {
            player = createPlayer(uuid);
            players.put(uuid, player);
        }

        return player;
    }

    protected abstract PlayerSession createPlayer(UUID playerUID);

    /**
     * prepareImport must finish before the save loop, since only sessions cached by then reach
     * savePlayer; finishImport runs after all saves.
     */
    protected void runImport() {
        prepareImport();

        log(Level.INFO, "Saving new data.");

        for (World world : Bukkit.getWorlds()) {
            log(Level.INFO, "Saving converted data for world: " + world.getName());

        }

        log(Level.INFO, "Saving new player data.");
        players.values().forEach(player -> {
            log(Level.INFO, "Saving player: " + player.getUID().toString());
            this.savePlayer(player);
        });

        finishImport();
        SpawnerPluginCore core = SpawnerPluginCore.getInstance();
        core.messages.sendPrefixed(sender, "Data import from plugin " + getName() + " has been finished. Please restart your server now!");
    }

    protected abstract void prepareImport();

    protected static void log(Level level, String msg) {
        SpawnerPluginCore core = SpawnerPluginCore.getInstance();
        core.getLogger().log(level, msg);
    }

    protected abstract void finishImport();

    /**
     * Receives each cached session once, in HashMap iteration order, which follows no set
     * sequence.
     */
    protected abstract void savePlayer(PlayerSession player);

    private void saveAllData() {
        log(Level.INFO, "Saving new data.");

        for (World world : Bukkit.getWorlds()) {
            log(Level.INFO, "Saving converted data for world: " + world.getName());
        }

        log(Level.INFO, "Saving new player data.");
        players.values().forEach(player -> {
            log(Level.INFO,  "Saving player: " + player.getUID().toString());
            this.savePlayer(player);
        });
    }
}
