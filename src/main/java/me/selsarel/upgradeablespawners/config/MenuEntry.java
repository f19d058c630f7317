/*
 * Subclasses supply applyConfig and getMenuResult, which builds a player's menu asynchronously.
 * The public constructors set at most commandName. The storeId constructor resolves menu from the
 * core's guiConfig. Config loading copies the bundled resource into the data folder when the file
 * is missing, then parses it. validateConfig treats a failed read or an empty parse as an error
 * and falls back to the bundled default.
 */
package me.selsarel.upgradeablespawners.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.gui.menu.PlayerPredicate;
import me.selsarel.upgradeablespawners.core.gui.config.menu.BaseMenu;
import me.selsarel.upgradeablespawners.menu.Menu;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command's menu entry (shortcut): its name, the menu it opens and the menu it builds for a player. Its private
 * members read a YAML file in the plugin data folder that falls back to the copy bundled in the jar.
 */
public abstract class MenuEntry implements PlayerPredicate {

    /**
     * Used both for the data-folder file and the jar resource lookup, so both must share this
     * name.
     */
    private String fileNameWithExtension;

    private Plugin plugin;
    /**
     * Shown in brackets before every log message.
     */
    private String logPrefix;

    public String commandName;

    public String name;
    public BaseMenu menu;

    private MenuEntry(Plugin plugin, String fileName) {
        this(plugin, fileName, null);
    }

    private MenuEntry(Plugin plugin, String fileName, @Nullable String prefix) {
        this.plugin = plugin;
        this.fileNameWithExtension = fileName + ".yml";
        this.logPrefix = this.fileNameWithExtension;
    }

    private void validateConfig() {
        FileConfiguration fc;

        // A null result means reading threw, so the bundled default is loaded instead.
        if ((fc = loadConfig()) == null) {
            loadDefaultConfig();
            return;
        }

        // An empty top-level map is treated as a YAML format error; the warning is logged eight
        // times.
        if (fc.getValues(false).isEmpty()) {
            for (int i = 0; i < 8; i++) {
                log(Level.WARNING, "You have some YML format mistakes in your file ("
                        + this.fileNameWithExtension
                        + "). Your configuration can't load. THIS IS NOT A PLUGIN ISSUE! Please paste your file here and see which mistakes you did: https://yaml-online-parser.appspot.com/");
            }

            loadDefaultConfig();
        }
    }

    @Nullable
    private YamlConfiguration loadConfig() {
        try {
            File file;
            if (!(file = getConfigFile()).exists()) {
                // Passing true lets saveResource overwrite the target; the file is then resolved
                // again before parsing.
                this.plugin.saveResource(this.fileNameWithExtension, true);
                return YamlConfiguration.loadConfiguration(getConfigFile());
            }

            return YamlConfiguration.loadConfiguration(file);
        } catch (Throwable e) {
            log(Level.WARNING, "Could not read configuration file: " + this.fileNameWithExtension);
            e.printStackTrace();
            return null;
        }
    }

    private void saveConfig(FileConfiguration fc) {
        File file = getConfigFile();

        try {
            fc.save(file);
        } catch (IOException e) {
            log(Level.WARNING, "Failed to save configuration file: " + this.fileNameWithExtension);
            // Save failures are only logged; the caller is not told.
            return;
        }
    }

    protected abstract void applyConfig();

    private void log(Level level, String msg) {
        plugin.getLogger().log(level, "[" + this.logPrefix + "] " + msg);
    }

    private YamlConfiguration loadDefaultConfig() {
        return YamlConfiguration.loadConfiguration(new InputStreamReader(this.plugin
                .getResource(this.fileNameWithExtension), StandardCharsets.UTF_8));
    }

    private File getConfigFile() {
        return new File(this.plugin.getDataFolder().getAbsolutePath(), this.fileNameWithExtension);
    }

    public MenuEntry() {
    }


    public MenuEntry(String cmd) {
        this.commandName = cmd;
    }

    private MenuEntry(@NotNull String name, @NotNull String storeId) {
        this.name = name.toLowerCase();
        // requireNonNull throws NullPointerException naming storeId when guiConfig has no such
        // menu.
        this.menu = Objects.requireNonNull(SpawnerPluginCore.getInstance().guiConfig.getMenu(storeId),
                "Menu does not exist: " + storeId);
    }

    @NotNull
    public abstract CompletableFuture<Menu> getMenuResult(Player player);


    /**
     * Returns null, not an empty list, so callers must null-check.
     */
    @Nullable
    private static List<String> emptyStringList() {
        return null;
    }
}
