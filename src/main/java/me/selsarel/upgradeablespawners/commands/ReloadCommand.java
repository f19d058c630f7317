/*
 * Reloads the config files, the language and the GUI settings in a fixed order, then reloads the
 * core and tells the sender. Last it runs the subclass's afterReload hook. Only a throwable from
 * that hook makes the result false, and it is logged through the core's error method.
 */
package me.selsarel.upgradeablespawners.commands;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.command.SubCommand;
import me.selsarel.upgradeablespawners.config.ConfigFile;
import me.selsarel.upgradeablespawners.gui.menu.GuiManager;
import me.selsarel.upgradeablespawners.language.LanguageMessages;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public abstract class ReloadCommand extends SubCommand {

    public ReloadCommand() {
        super("reload", true);
    }

    @Override
    public final boolean execute(@NotNull CommandSender commandSender, String[] args) {
        // The title is sent before any reload work, so the sender sees it even if a later step
        // throws.
        LanguageMessages.sendTitle(commandSender, ChatColor.GREEN + "Reloading", ChatColor.GRAY + "Config and Language");

        ConfigFile.reloadAll();
        // Runs after ConfigFile.reloadAll and takes the language name from general.language in the
        // core configuration.
        this.messages.setLanguage("Language", SpawnerPluginCore.getInstance().getConfiguration().getString("general.language"));

        GuiManager guiConfig = SpawnerPluginCore.getInstance().guiConfig;
        // guiConfig may be null, and then the GUI step is skipped.
        if (guiConfig != null) {
            guiConfig.reload();
        }

        SpawnerPluginCore.getInstance().reload();
        this.messages.sendPrefixed(commandSender, ChatColor.GRAY + "Config and language successfully reloaded." + ChatColor.RED + " Please note that some values can't be reloaded to provide the best performance for you.");

        // Catching Throwable keeps a failing hook from escaping the command; by then every reload
        // step above has already run.
        try {
            this.afterReload();
            return true;
        } catch (Throwable e) {
            SpawnerPluginCore.getInstance().error("Failed to call after reload actions.", e);
            return false;
        }
    }

    protected abstract void afterReload();
}
