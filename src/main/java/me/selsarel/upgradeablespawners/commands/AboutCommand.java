/*
 * Answers the about subcommand by sending a short notice at once, then asking UpdateChecker for
 * the latest version. When that future completes, it sends the sender an info block. The block
 * compares the installed version with the fetched one and reports whether the core's text
 * processor adds placeholders. The command returns before that reply arrives.
 */
package me.selsarel.upgradeablespawners.commands;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.command.SubCommand;
import me.selsarel.upgradeablespawners.text.placeholder.NoOpProcessor;
import me.selsarel.upgradeablespawners.util.UpdateChecker;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public final class AboutCommand extends SubCommand {

    /**
     * Static and not final, but spigotProfileUrl is built from it once when the class loads, so a
     * later change to this field does not reach the URL.
     */
    private static String spigotUserId = "00000";
    private static String spigotProfileUrl = "https://www.spigotmc.org/members/" + spigotUserId;

    public AboutCommand() {
        super("about", true);
    }

    @Override
    public final boolean execute(@NotNull CommandSender commandSender, String[] args) {
        this.messages.sendPrefixed(commandSender, "§7Fetching version status...");

        Plugin plugin;
        String localVersion;
        {
            plugin = SpawnerPluginCore.getInstance().getPlugin();
            localVersion = plugin.getDescription().getVersion();
        }
        
        // thenAcceptAsync runs the reply on the future's default async executor rather than the
        // calling thread, and execute returns true without waiting for it.
        UpdateChecker.fetchLatestVersion(false, SpawnerPluginCore.getInstance().getLogger(), SpawnerPluginCore.getInstance().getPluginWrapper().getResourceId(), SpawnerPluginCore.getInstance().getPlugin().getDescription().getVersion()).thenAcceptAsync((version) -> {
            String desc;
            // Any difference, older or newer, prints the local version in red and the fetched one
            // in green; for example, local 1.2 with fetched 1.3 shows both, while equal strings
            // show "(latest)".
            if (!version.equals(localVersion)) {
                desc = "§7Version:§c " + localVersion + " §7Latest:§a " + version;
            } else {
                desc = "§7Version:§a " + localVersion + " §8(§alatest§8)";
            }

            commandSender.sendMessage("§7---------<- §6INFO §7->---------");
            commandSender.sendMessage(desc);
            commandSender.sendMessage("§7Wiki:§e https://code.example/" + plugin.getName() + "/wiki");
            commandSender.sendMessage("§7Page:§e https://www.spigotmc.org/resources/" + SpawnerPluginCore.getInstance().getPluginWrapper().getResourceId());
            commandSender.sendMessage("§7Licensed to: " + spigotProfileUrl);
            commandSender.sendMessage(" ");
            // Prints No only when the text processor is a NoOpProcessor; any other processor
            // prints Yes.
            commandSender.sendMessage(ChatColor.GRAY + "Language contains 3rd party placeholders: " + (SpawnerPluginCore.getInstance().getTextProcessor() instanceof NoOpProcessor ? "No" : "Yes"));
            commandSender.sendMessage("§7---------<- §6INFO §7->---------");
        });

        return true;
    }
}
