/*
 * Builds the plugin's GUI menus, clickable items, skull items and text strings from a YAML
 * language file, keeping that file in step with bundled defaults. loadGuiFiles picks the user file
 * or a bundled fallback, migrates an old layout, fills in missing default keys, prunes menus and
 * items absent from the defaults, and logs what was added. It then calls loadConfig, which builds
 * the common menu first so that every later menu and item can inherit slots, looks and sounds from
 * it. The results go into lowercase-keyed maps that the public getters read; reload clears them
 * and runs the whole load again.
 */
package me.selsarel.upgradeablespawners.gui.menu;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.ranges.IntInterval;
import me.selsarel.upgradeablespawners.core.ranges.IntSet;
import me.selsarel.upgradeablespawners.core.ranges.SingleInt;
import me.selsarel.upgradeablespawners.core.ranges.UnionIntSet;
import me.selsarel.upgradeablespawners.core.gui.config.menu.AutoCorrectMenu;
import me.selsarel.upgradeablespawners.core.gui.config.menu.BaseMenu;
import me.selsarel.upgradeablespawners.core.gui.config.menu.MenuType;
import me.selsarel.upgradeablespawners.core.gui.config.menu.RangedMenu;
import me.selsarel.upgradeablespawners.core.gui.config.menu.SimpleMenu;
import me.selsarel.upgradeablespawners.core.gui.config.item.ClickableItem;
import me.selsarel.upgradeablespawners.core.gui.config.item.ConfigurableItem;
import me.selsarel.upgradeablespawners.core.gui.config.item.ItemType;
import me.selsarel.upgradeablespawners.core.gui.config.item.MenuItem;
import me.selsarel.upgradeablespawners.core.gui.config.item.StaticItem;
import me.selsarel.upgradeablespawners.language.LanguageMessages;
import me.selsarel.upgradeablespawners.util.TextUtils;
import me.selsarel.upgradeablespawners.util.ItemUtils;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds every menu, item and string parsed from the GUI file; the maps stay empty until
 * loadGuiFiles runs, and lookups lowercase their key so stored and requested names match
 * regardless of case.
 */
public final class GuiManager {

    /**
     * Shared fallback returned by getMobItem for any id that has no entry from the skull section.
     */
    private static final ItemStack defaultHead = new ItemStack(Material.PLAYER_HEAD);
    /**
     * Filled by loadMenu, keyed by the lowercase menu name with its type prefix stripped; a later
     * menu with the same name replaces an earlier one.
     */
    private final Map<String, BaseMenu> menus = new HashMap<>();
    /**
     * Text values from the general section, formatted once at load time.
     */
    private final Map<String, String> strings = new HashMap<>();
    /**
     * Items from the physical section, loaded with an inventory size of 0 and without common
     * sounds.
     */
    private final Map<String, MenuItem> physicalItems = new HashMap<>();
    /**
     * Stacks from the skull section; reload does not clear this map, so entries are replaced key
     * by key on the next load.
     */
    private final Map<String, ItemStack> itemStacks = new HashMap<>();
    /**
     * Lowercase item paths whose values are overwritten with defaults on the next load; both reset
     * sets are cleared at the end of loadGuiFiles, so each reset applies once.
     */
    private final Set<String> resetItems = new HashSet<>();
    private final Set<String> resetMenus = new HashSet<>();
    private final Plugin plugin;
    /**
     * A value of 0 or less turns off lore wrapping in splitLore, which then only formats each
     * line.
     */
    private final int maxLoreLength;
    private String folder, language;
    private String header = "";
    /**
     * Loaded before the gui menus so that they can copy its items and slot range; reset to null by
     * reloadWith.
     */
    private AutoCorrectMenu commonMenu;

    {
        // Written at the top of the YAML file each time saveFile runs.
        this.header = "Here you can edit all GUI menus.\n" +
                "\n" +
                "If you encounter any issues or have questions:\n" +
                "Discord: https://discord.example/invite\n" +
                "\n" +
                "Wiki: https://wiki.example/GUI-Menus";
    }

    /**
     * Only stores settings; nothing is read from disk until loadGuiFiles is called.
     */
    public GuiManager(Plugin plugin, String folder, String language, int maxLoreLength) {
        this.plugin = plugin;
        this.maxLoreLength = maxLoreLength;
        this.language = language;
        this.folder = folder;
    }

    /**
     * Menus listed here are replaced by their default section during the next loadGuiFiles pass.
     */
    private void addResetMenu(String str) {
        resetMenus.add(TextUtils.toLower(str));
    }

    private void setHeader(String header) {
        this.header = header;
    }

    /**
     * A value naming a Material gives a plain stack of it. Any other value goes to
     * ItemUtils.createItem. Keys are stored lowercase.
     */
    public final void setEntitySkull(String key, String value) {
        // Material.valueOf throws IllegalArgumentException for any unknown name, which selects the
        // ItemUtils fallback; for example, "stone" uppercases to STONE and gives a plain stone
        // stack.
        try {
            Material material = Material.valueOf(TextUtils.toUpper(value));
            itemStacks.put(TextUtils.toLower(key), new ItemStack(material));
        } catch (IllegalArgumentException ignored) {
            itemStacks.put(TextUtils.toLower(key), ItemUtils.createItem(value));
        }
    }

    private void setString(String key, String s) {
        strings.put(TextUtils.toLower(key), s);
    }

    /**
     * The field is an AutoCorrectMenu, returned here through its RangedMenu type.
     */
    private RangedMenu getCommonMenu() {
        return commonMenu;
    }

    @NotNull
    public final BaseMenu getMenu(@NotNull String name) {
        // Throws NullPointerException with the menu name in its message when no menu was loaded
        // under that name.
        return Objects.requireNonNull(menus.get(TextUtils.toLower(name)), "menu does not exist: " + name);
    }

    @NotNull
    private String getLanguage() {
        return this.language;
    }

    @NotNull
    public final MenuItem getGuiItem(String id) {
        return Objects.requireNonNull(physicalItems.get(TextUtils.toLower(id)), "physical item does not exist: " + id);
    }

    @NotNull
    public final ItemStack getMobItem(String id) {
        // Unknown ids give the shared player-head stack rather than null.
        return itemStacks.getOrDefault(TextUtils.toLower(id), defaultHead);
    }

    public final String getString(String key) {
        // Returns null when the general section held no such key.
        return strings.get(TextUtils.toLower(key));
    }

    private void markItemReset(@NotNull String key) {
        this.resetItems.add(TextUtils.toLower(key));
    }

    /**
     * Runs the full load: choose the file, migrate, merge defaults, prune, log changes, build the
     * in-memory objects, save, and close open inventories.
     */
    public final void loadGuiFiles() {
        boolean forceDefault = SpawnerPluginCore.getInstance().getConfiguration().getBoolean("general.force-default");
        // With force-default on, the fallback file name and changelog label use en-US instead of
        // the configured language.
        String language = forceDefault ? "en-US" : this.language;
        String folder = plugin.getDataFolder().getAbsolutePath() + File.separator + this.folder;

        new File(folder).mkdirs();
        // The preferred name is "<plugin name lowercase>-gui-<language>.yml" built from the
        // configured language; when it is missing, "<language>_gui.yml" is tried instead.
        File file = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + this.folder, TextUtils.toLower(plugin.getName()) + "-gui-" + this.language + ".yml");

        if (!file.exists()) {
            file = new File(folder, language + "_gui.yml");
        }

        boolean exists = file.exists();

        if (exists) {
            // After a successful delete, exists becomes false and the bundled defaults are loaded
            // below; it stays true only if the delete failed.
            if (forceDefault) {
                exists = !file.delete();
            }
            migrateOldFormat(YamlConfiguration.loadConfiguration(file), file);
        }

        final InputStream inputStream = plugin.getResource("Language/en-US_gui.yml");
        boolean error = false;
        FileConfiguration defaultFileConfig = YamlConfiguration.loadConfiguration(
                new InputStreamReader(Objects.requireNonNull(inputStream, "couldn't load default GUI file. " +
                        "Please restart your server."), StandardCharsets.UTF_8));

        // Deep getValues flattens every nested path, so section paths such as "gui.main" are keys
        // here too, which the menu pruning below relies on.
        Map<String, Object> defaults = defaultFileConfig.getValues(true);

        FileConfiguration fc;

        if (exists) {
            fc = YamlConfiguration.loadConfiguration(file);

            // An empty parse result is treated as a YAML syntax error; the bundled file is used
            // instead and error stays true so that the user's file is never overwritten.
            if (fc.getValues(true).isEmpty()) {
                for (int i = 0; i < 8; i++) {
                    logMessage(Level.WARNING, "You have at least one YML format mistake in your GUI language file (" + file.getName() + "). Your language file can't load. THIS IS NOT A PLUGIN ISSUE! Please paste your file here and see which mistakes you did: https://yaml-online-parser.appspot.com/");
                }

                error = true;
                fc = YamlConfiguration.loadConfiguration(new InputStreamReader(Objects.requireNonNull(plugin.getResource("Language/en-US_gui.yml"),
                        "couldn't read default language, please restart your server"), StandardCharsets.UTF_8));
            }

        } else {
            fc = YamlConfiguration.loadConfiguration(new InputStreamReader(Objects.requireNonNull(plugin.getResource("Language/en-US_gui.yml"),
                    "couldn't read default language, please restart your server"), StandardCharsets.UTF_8));
        }

        FileConfiguration newVals = YamlConfiguration.loadConfiguration(
                new InputStreamReader(Objects.requireNonNull(plugin.getResource("definitions_gui.yml"),
                        "couldn't read definitions_gui.yml, please restart your server"), StandardCharsets.UTF_8));
        // Values from definitions_gui.yml replace en-US defaults that have the same key.
        defaults.putAll(newVals.getValues(true));

        // Snapshot taken before the merge, so the change log below can tell which keys were newly
        // filled in.
        Map<String, Object> current = fc.getValues(true);

        // Only missing keys are filled; values the user set are kept.
        for (Entry<String, Object> entry : defaults.entrySet()) {
            if (!current.containsKey(entry.getKey())) {
                fc.set(entry.getKey(), entry.getValue());
            }
        }

        ConfigurationSection guisSec = fc.getConfigurationSection("gui");

        // Without a gui section, nothing is loaded or saved, and only the reset sets are cleared.
        if (guisSec != null) {
            Collection<String> removed = new ArrayList<>();

            for (String gui : guisSec.getKeys(false)) {
                ConfigurationSection guiSec = guisSec.getConfigurationSection(gui);

                if (guiSec == null) {
                    continue;
                }

                String path = Objects.requireNonNull(guiSec.getCurrentPath(), "menu path can't be null");

                // A menu with no default path, for example a user-made "gui.foo", is deleted and
                // reported as "gui.foo.*".
                if (!defaults.containsKey(path)) {
                    fc.set(path, null);
                    removed.add(path + ".*");
                    continue;
                }

                // Resetting writes the default section object back over the whole menu path.
                if (resetMenus.contains(TextUtils.toLower(guiSec.getName()))) {
                    logMessage(Level.INFO, "Reseting menu: " + path);
                    fc.set(path, defaults.get(path));
                }
            }

            // Change logging runs only when a real user file parsed cleanly, so a fresh or
            // fallback file does not report every key as new.
            if (exists && !error) {
                List<String> added = new ArrayList<>();

                for (String str : defaults.keySet()) {
                    if (!current.containsKey(str)) {
                        // General keys are logged one by one as strings.
                        if (str.startsWith("general")) {
                            added.add(str);
                            continue;
                        }

                        // simplify new item updated log
                        int ind = str.lastIndexOf(".");

                        if (ind == -1) {
                            continue;
                        }

                        String item = str.substring(0, ind);

                        if (StringUtils.countMatches(item, ".") < 3 || added.contains(item)) {
                            continue;
                        }

                        added.add(item);
                    }
                }

                if (!added.isEmpty()) {
                    logMessage(Level.INFO, "Added " + added.size() + " new value(s) to the GUI file. More info -> /plugins/" + plugin.getName() + "/changelog.txt");

                    // One header line is written, then one line per added path, labelled String
                    // for general keys and Item otherwise.
                    SpawnerPluginCore.appendChangelog(plugin, "", "--> GUI file (" + language + ".yml): ");
                    for (String line : added) {
                        SpawnerPluginCore.appendChangelog(plugin, "+ " + (line.startsWith("general.") ? "String" : "Item") + ": " + line);
                    }
                }

                if (!removed.isEmpty()) {
                    logMessage(Level.INFO, "Removed " + removed.size() + " no longer used values from language file: " + removed);
                }
            }

            // Builds menus and items from the merged configuration; saving comes after it because
            // loadItems may still delete or reset paths in fc.
            loadConfig(fc, defaults, removed);
            if (!error) {
                saveFile(fc, file);
            }

            // Closes every open inventory so that no player keeps a menu built from the previous
            // configuration.
            Bukkit.getOnlinePlayers().forEach(player -> player.getOpenInventory().close());

        }
        resetItems.clear();
        resetMenus.clear();
    }

    public final void reload() {
        // Keeps the folder and reads the language from the main configuration.
        reloadWith(this.folder, SpawnerPluginCore.getInstance().getConfiguration().getString("general.language"));
    }

    /**
     * A null argument keeps the current value; menus, strings, physical items and the common menu
     * are cleared before loading again.
     */
    private void reloadWith(@Nullable String folder, @Nullable String language) {
        if (folder != null) {
            this.folder = folder;
        }

        if (language != null) {
            this.language = language;
        }

        menus.clear();
        strings.clear();
        physicalItems.clear();
        commonMenu = null;
        loadGuiFiles();
    }

    /**
     * Returns null when there is neither a command nor a sound, so callers can tell an item with
     * no action. Otherwise the predicate runs each command, plays the sound and always returns
     * true. A command matching the whole console pattern runs as console with its markers cut off
     * by the offsets: "[C]say hi[/C]" with offsets 3 and 4 becomes "say hi". Other commands run as
     * the player.
     */
    private Predicate<InventoryClickEvent> createCommandAction(@Nullable List<String> commands, Pattern console_pattern,
                                                               int console_pattern_offset_start, int console_pattern_offset_end,
                                                               @Nullable Sound sound, float sound_volume, float sound_pitch) {
        if ((commands == null || commands.isEmpty()) && sound == null) {
            return null;
        }

        // Placeholder processing is decided once for the whole list: if any command has a
        // placeholder, every command is processed.
        boolean containsPAPI = containsPlaceholder(commands);
        List<CommandHolder> commandData;

        // Reached with null commands only when a sound is set, so the predicate then just plays
        // the sound.
        if (commands == null) {
            commandData = null;
        } else {
            commandData = new ArrayList<>();

            for (String cmdString : commands) {
                final Matcher matcher = console_pattern.matcher(cmdString);
                final boolean execute_as_console = matcher.matches();

                commandData.add(execute_as_console ? new CommandHolder(cmdString.substring(console_pattern_offset_start, cmdString.length() - console_pattern_offset_end)) {
                        @Override
                        public final boolean test(@NotNull Player player) {
                            return Bukkit.dispatchCommand(Bukkit.getConsoleSender(), containsPAPI ?
                                    SpawnerPluginCore.getInstance().getTextProcessor().process(player, command) : command);
                        }
                } :
                        new CommandHolder(cmdString) {
                            @Override
                            public final boolean test(@NotNull Player player) {
                                return player.performCommand(containsPAPI ? SpawnerPluginCore.getInstance().getTextProcessor().process(player, command) : command);
                            }
                        });
            }
        }

        return inv -> {
            // Casts the clicker to Player, so the event must come from a player.
            Player player = (Player) inv.getWhoClicked();

            if (commandData != null) {
                for (CommandHolder action : commandData) {
                    action.test(player);
                }
            }

            if (sound != null) {
                player.playSound(player.getLocation(), sound, sound_volume, sound_pitch);
            }
            return true;
        };
    }

    /**
     * Formats each line and, when maxLoreLength is positive, splits a longer line into at most two
     * lines. Words go to the first line while its length is still at most the limit, so it can run
     * one word past it. The rest go to a second line that starts with the first line's last color
     * codes. With a limit of 10, "aaaa bbbb cccc dddd" becomes "aaaa bbbb cccc " and "dddd ".
     */
    private List<String> splitLore(List<String> lore) {
        if (lore.isEmpty()) {
            return lore;
        }

        if (maxLoreLength > 0) {
            int max_len = maxLoreLength;
            List<String> rep = new ArrayList<>();

            for (String o : lore) {

                String replaced = TextUtils.formatMessage(o);

                if (replaced.length() <= max_len) {
                    rep.add(replaced);
                    continue;
                }

                StringBuilder prefix = new StringBuilder();
                StringBuilder append = new StringBuilder();
                boolean wrapped = false;

                for (String part : replaced.split(" ")) {
                    String word = part.replace(" ", "");

                    if (prefix.length() <= max_len && !wrapped) {
                        if (prefix.length() != 0) {
                            prefix.append(word).append(" ");
                        } else {
                            // Keeps a leading space from the original line at the start of the
                            // first line.
                            if (replaced.startsWith(" ")) {
                                prefix.append(" ").append(word).append(" ");
                            } else {
                                prefix.append(word).append(" ");
                            }
                        }
                    } else {
                        wrapped = true;
                        if (append.length() != 0) {
                            append.append(word).append(" ");
                        } else {
                            // Carries the color in effect at the end of the first line onto the
                            // wrapped line.
                            append.append(ChatColor.getLastColors(prefix.toString())).append(word).append(" ");
                        }
                    }
                }

                rep.add(prefix.toString());

                String append_str = append.toString();
                if (append_str.length() != 0) {
                    rep.add(append_str);
                }
            }

            return rep;
        } else {
            // Without wrapping, the given list is formatted in place and returned.
            for (int i = 0; i < lore.size(); i++) {
                lore.set(i, TextUtils.formatMessage(lore.get(i)));
            }
            return lore;
        }
    }

    /**
     * Slots here are 0-based and valid only in the range 0 to invSize - 1; each failure logs a
     * warning with the config path.
     */
    private boolean validateSlot(String path, int slot, int invSize) {
        if (slot < 0) {
            logMessage(Level.WARNING, "Invalid slot. Can't be negative: " + slot + " Path: " + path);
            return false;
        } else if (slot >= invSize) {
            logMessage(Level.WARNING, "Invalid slot. Can't be larger than GUI size: " + slot + " Path: " + path);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true as soon as any string matches the placeholder pattern; null or empty lists give
     * false.
     */
    private static boolean containsPlaceholder(@Nullable List<String> strings) {
        if (strings != null) {
            for (String str : strings) {
                if (LanguageMessages.PLACEHOLDER_PATTERN.matcher(str).find()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Accepts one entry or a list of entries, drops the invalid ones, and returns null if none
     * remain, the single set if one remains, or their union otherwise.
     */
    @Nullable
    private IntSet parseSlots(String path, @Nullable Object slotsObject, int invSize) {
        List<IntSet> slotsList = new ArrayList<>();

        if (slotsObject != null) {
            if (slotsObject instanceof List) {
                for (Object o : ((List<?>) slotsObject)) {
                    IntSet slots = parseSlotEntry(o.toString(), path, invSize);
                    if (slots != null) {
                        slotsList.add(slots);
                    }
                }
            } else {
                IntSet slots = parseSlotEntry(slotsObject.toString(), path, invSize);
                if (slots != null) {
                    slotsList.add(slots);
                }
            }
        }

        if (slotsList.isEmpty()) {
            return null;
        } else if (slotsList.size() == 1) {
            return slotsList.get(0);
        } else {
            return new UnionIntSet(slotsList);
        }
    }

    @NotNull
    private File getGuiFile() {
        // Builds the same path as the first file name tried in loadGuiFiles.
        return new File(plugin.getDataFolder().getAbsolutePath() + File.separator + this.folder, TextUtils.toLower(plugin.getName()) + "-gui-" + this.language + ".yml");
    }

    @SuppressWarnings("unchecked")
    private void loadConfig(FileConfiguration fc, Map<String, Object> defaults, Collection<String> removed) {
        // create common sounds
        ConfigurationSection commonSoundsSec = fc.getConfigurationSection("common_sounds");

        Map<String, Object[]> commonSounds_set = new HashMap<>();
        Map<String, Object[]> commonSounds_click = new HashMap<>();

        if (commonSoundsSec != null) {
            // Sounds under "set" and "click" are kept apart and keyed by their config key, which
            // parseSound later matches against the first "_" segment of an item id.
            String[] types = new String[]{"set", "click"};

            for (String type : types) {
                ConfigurationSection sec = commonSoundsSec.getConfigurationSection(type);

                if (sec != null) {
                    for (String key : sec.getKeys(false)) {
                        Object[] o = parseSound(key, null, sec.getString(key));
                        // Entries whose sound name failed to parse are dropped.
                        if (o[0] == null) {
                            continue;
                        }

                        (type.equalsIgnoreCase("set") ? commonSounds_set : commonSounds_click).put(key, o);
                    }
                }
            }
        }

        // The offsets 3 and 4 passed below are the lengths of "[C]" and "[/C]", which
        // createCommandAction cuts off a console command.
        final Pattern CONSOLE_COMMAND_PATTERN = Pattern.compile("\\[C](.+?)\\[/C]");
        ConfigurationSection commonSec = fc.getConfigurationSection("common");

        if (commonSec != null) {
            commonMenu = (AutoCorrectMenu) loadMenu(fc, commonSec, MenuType.COMMON, defaults, removed, commonSounds_click, commonSounds_set, CONSOLE_COMMAND_PATTERN, 3, 4);
        } else {
            // With no common section, an empty 45-slot common menu is used, with entry range 10 to
            // 36, an empty title and auto-correct off.
            commonMenu = new AutoCorrectMenu("common", Collections.emptyMap(), 45, new IntInterval(10, 36), "", false);
        }

        ConfigurationSection guisSec = fc.getConfigurationSection("gui");

        if (guisSec != null) {
            for (String guiKey : guisSec.getKeys(false)) {
                ConfigurationSection section = guisSec.getConfigurationSection(guiKey);

                // The menu type comes from the key's prefix; loadMenu strips that prefix to form
                // the stored name.
                MenuType type = MenuType.parseType(guiKey);

                if (section != null) {
                    loadMenu(fc, guisSec.getConfigurationSection(guiKey), type, defaults, removed, commonSounds_click, commonSounds_set, CONSOLE_COMMAND_PATTERN, 3, 4);
                } else {
                    logMessage(Level.WARNING, "GUI section does not exist: " + guiKey);
                }
            }

            // Physical items are loaded with an inventory size of 0 and without common sounds.
            loadItems(fc.getConfigurationSection("physical"), 0, physicalItems, fc, defaults, removed, Collections.emptyMap(), Collections.emptyMap(), CONSOLE_COMMAND_PATTERN, 3, 4);

            ConfigurationSection skulls = fc.getConfigurationSection("skull");
            if (skulls != null) {
                for (Entry<String, Object> entry : skulls.getValues(true).entrySet()) {
                    setEntitySkull(entry.getKey(), entry.getValue().toString());
                }
            }
        } else {
            logMessage(Level.WARNING, "GUIs section does not exist.");
        }

        ConfigurationSection general = fc.getConfigurationSection("general");
        if (general != null) {
            for (Entry<String, Object> entry : general.getValues(true).entrySet()) {
                Object o = entry.getValue();

                // Deep getValues also returns intermediate sections, which are skipped so that
                // only leaf values are read.
                if (o instanceof MemorySection) {
                    continue;
                } else if (o instanceof List) {
                    // List values are formatted in place inside the loaded configuration.
                    List<String> list = (List<String>) o;
                    for (int i = 0; i < list.size(); i++) {
                        list.set(i, TextUtils.formatMessage(list.get(i)));
                    }
                } else {
                    // Keys are lowercased paths relative to the general section, and the value is
                    // formatted text.
                    strings.put(TextUtils.toLower(entry.getKey()).replace(".general.", ""), TextUtils.formatMessage(String.valueOf(o)));
                }
            }
        }
    }

    /**
     * A missing size takes the common menu's size, or 45 before the common menu exists. The size
     * is then rounded up to the next multiple of 9, capped at 54: 20 becomes 27, 0 or a negative
     * value becomes 9, and 60 becomes 54.
     */
    private BaseMenu loadMenu(FileConfiguration fc, ConfigurationSection section, MenuType type, Map<String, Object> defaults,
                              Collection<String> removed, Map<String, Object[]> commonSounds_click, Map<String, Object[]> commonSounds_set,
                              Pattern console_pattern, int console_pattern_offset_start, int console_pattern_offset_end) {
        int size = (!section.contains("size") && commonMenu != null) ? commonMenu.size : section.getInt("size", 45);
        if (size <= 9) {
            size = 9;
        } else if (size <= 18) {
            size = 18;
        } else if (size <= 27) {
            size = 27;
        } else if (size <= 36) {
            size = 36;
        } else if (size <= 45) {
            size = 45;
        } else {
            size = 54;
        }

        String title = TextUtils.formatMessage(section.getString("title", ""));
        Map<String, MenuItem> items = new LinkedHashMap<>();

        // Non-common menus start from copies of the common items. When the menu is smaller than
        // the common menu, modify is the negative size difference. Items whose bounds do not end
        // before the new size are then moved with adjust if auto-correct is on, or put at slot 0
        // if it is off. For a 45-slot common menu and a 27-slot menu, modify is -18.
        if (type != MenuType.COMMON && commonMenu != null) {
            int finalSize = size;

            int modify = size >= commonMenu.size ? 0 : -(commonMenu.size - finalSize);
            commonMenu.getItems().forEach((item) -> {
                ClickableItem apply = item;
                IntSet range;

                if (modify != 0 && item instanceof ConfigurableItem && !(range = item.getBounds()).endsBefore(finalSize)) {
                    apply = commonMenu.autoCorrect ? ((ConfigurableItem) item).withSlots(range.adjust(finalSize, modify)) :
                            ((ConfigurableItem) item).withSlots(new SingleInt(0)); // bad range
                }

                items.put(item.id, apply);
            });
        }

        // Custom items load after default items, so a custom item with the same id replaces the
        // default one, and both replace copied common items.
        loadItems(section.getConfigurationSection("items.default"), size, items, fc, defaults, removed, commonSounds_click, commonSounds_set, console_pattern, console_pattern_offset_start, console_pattern_offset_end);
        loadItems(section.getConfigurationSection("items.custom"), size, items, fc, defaults, removed, commonSounds_click, commonSounds_set, console_pattern, console_pattern_offset_start, console_pattern_offset_end);

        Map<String, ClickableItem> menuItemConfigs = new LinkedHashMap<>();

        // Placeholder items are inserted first, so they come first in the menu's iteration order;
        // the remaining items follow in their loaded order.
        for (Entry<String, MenuItem> entry : items.entrySet()) {
            if (entry.getValue().type == ItemType.PLACEHOLDER) {
                menuItemConfigs.put(entry.getKey(), (ClickableItem) entry.getValue());
            }
        }

        items.forEach((key, base) -> {
            if (menuItemConfigs.containsKey(key)) {
                return;
            }

            if (base instanceof ClickableItem) {
                menuItemConfigs.put(key, (ClickableItem) base);
            } else {
                logMessage(Level.WARNING, "menu item config is not a menu item config");
            }
        });

        String name = TextUtils.toLower(type.stripPrefix(section.getName()));
        boolean menuCmd = section.getBoolean("menu-cmd", true);
        BaseMenu store;

        // Only LIST and COMMON menus have an entry range. It is taken from "entries", else from
        // the common menu, else slot 0 with a warning.
        if (type != MenuType.LIST && type != MenuType.COMMON) {
            store = new SimpleMenu(name, menuItemConfigs, size, title, menuCmd);
        } else {
            IntSet range;
            if ((range = parseSlots(section.getCurrentPath(), section.get("entries"), size)) == null) {
                if (commonMenu != null) {
                    range = commonMenu.getRange();
                }

                if (range == null) {
                    logMessage(Level.WARNING, "No slot ranges configured for list menu: " + section.getCurrentPath());
                    range = new SingleInt(0);
                }
            }

            // LIST builds a RangedMenu; COMMON builds an AutoCorrectMenu whose auto-correct flag
            // defaults to false.
            store = type == MenuType.LIST ? new RangedMenu(name, menuItemConfigs, size,
                    range, title, menuCmd) :
                    new AutoCorrectMenu(name, menuItemConfigs, size, range, title, section.getBoolean("auto-correct", false));
        }

        menus.put(name, store);
        return store;
    }

    private void logMessage(Level level, String string) {
        this.plugin.getLogger().log(level, "[GUI] " + string);
    }

    /**
     * Converts 1-based config slots to 0-based: "10-36" gives the interval 9 to 35, and "5" gives
     * slot 4. "0" becomes -1 and fails validation. "-5" splits into an empty start and is reported
     * as an invalid range.
     */
    private IntSet parseSlotEntry(String slotString, String path, int invSize) {
        if (slotString.contains("-")) {
            String[] array = slotString.split("-");
            int from, to;

            try {
                from = Integer.parseInt(array[0]) - 1;
                to = Integer.parseInt(array[1]) - 1;
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                logMessage(Level.WARNING, "Invalid slot range: " + slotString + " - " + ex.getMessage());
                return null;
            }

            // Equal ends are allowed and give a one-slot interval.
            if (to < from) {
                logMessage(Level.WARNING, "Invalid slot range: " + slotString + " - End must be larger than start.");
                return null;
            }

            if (!validateSlot(path, from, invSize) || !validateSlot(path, to, invSize)) {
                return null;
            }

            return new IntInterval(from, to);

        } else {
            int slot;

            try {
                slot = Integer.parseInt(slotString) - 1;
            } catch (NumberFormatException e) {
                logMessage(Level.WARNING, "Invalid slot: " + slotString);
                return null;
            }

            if (validateSlot(path, slot, invSize)) {
                return new SingleInt(slot);
            } else {
                return null;
            }
        }
    }

    /**
     * Returns {Sound or null, volume, pitch}, with volume and pitch defaulting to 1.0. With no
     * sound string, the first "_" segment of the id selects a common sound; for example
     * "close_button" looks up "close", and that shared array is returned itself. The format is
     * "NAME:volume:pitch". A bad volume or pitch after a valid name keeps the sound and the
     * remaining defaults, because the sound is set before the number parse throws.
     */
    private Object[] parseSound(@NotNull String id, Map<String, Object[]> common_sounds_store, @Nullable String soundString) {
        Sound sound = null;
        float volume = 1.0f;
        float pitch = 1.0f;

        if (soundString == null) {
            String startsWith = id.split("_")[0];

            if (common_sounds_store != null && common_sounds_store.containsKey(startsWith)) {
                return common_sounds_store.get(startsWith);
            }
        } else {

            String[] parts;

            try {
                parts = Objects.requireNonNull(soundString, "sound can not be null").split(":");
                sound = Sound.valueOf(parts[0]);

                if (parts.length > 1) {
                    volume = Float.parseFloat(parts[1]);

                    if (parts.length > 2) {
                        pitch = Float.parseFloat(parts[2]);
                    }
                }
            } catch (IllegalArgumentException | NullPointerException ex) {
                logMessage(Level.WARNING, "Invalid sound: " + soundString);
            }
        }

        return new Object[]{sound, volume, pitch};
    }

    /**
     * Runs only when the file has a "physical-item" key. Physical items move to "physical". In
     * each gui, size is dropped, the title is trimmed, and items move from the old subsections
     * into "items.default". Items from "a" get a "child_" prefix, items from "l" get "entry_" and
     * turn the gui into a list gui, and items from "p" are dropped. The migrated file is saved at
     * once.
     */
    @SuppressWarnings("unchecked")
    private void migrateOldFormat(FileConfiguration fc, File file) {
        InputStream inputStream = plugin.getResource("Language/en-US_gui.yml");

        FileConfiguration en_US_GUI = YamlConfiguration.loadConfiguration(new InputStreamReader(Objects.requireNonNull(inputStream, "couldn't load " +
                "default GUI file. Please restart your server."), StandardCharsets.UTF_8));
        Map<String, Object> defaults = en_US_GUI.getValues(true);

        if (fc.contains("physical-item")) {
            logMessage(Level.INFO, "Detected old gui file format. Migrating to new format.");

            ConfigurationSection physical_items = fc.getConfigurationSection("physical-item");

            if (physical_items == null) {
                physical_items = fc.getConfigurationSection("physical-Item");
            }

            if (physical_items != null) {
                fc.createSection("physical", physical_items.getValues(true));
                fc.set("physical-item", null);
                fc.set("physical-Item", null);
            }

            ConfigurationSection guisSec = fc.getConfigurationSection("gui");

            if (guisSec != null) {
                for (String guiKey : guisSec.getKeys(false)) {
                    ConfigurationSection guiSec = guisSec.getConfigurationSection(guiKey);

                    if (guiSec == null) {
                        continue;
                    }

                    guiSec.set("size", null);

                    String title = guiSec.getString("title");

                    if (title != null) {
                        guiSec.set("title", title.trim());
                    }

                    boolean isList = false;

                    for (String type : new String[]{"s", "f", "l", "a", "p"}) {
                        ConfigurationSection typeSec = guiSec.getConfigurationSection(type);

                        if (typeSec == null) {
                            continue;
                        }

                        // Removes the old subsection from the file; its items are re-created under
                        // items.default below.
                        fc.set(Objects.requireNonNull(typeSec.getCurrentPath(), "path can't be null"), null);

                        for (String itemKey : typeSec.getKeys(false)) {
                            ConfigurationSection itemSec = typeSec.getConfigurationSection(itemKey);

                            if (itemSec == null) {
                                continue;
                            }

                            switch (type) {
                                case "a":
                                    itemKey = "child_" + itemKey;
                                    break;
                                case "l":
                                    isList = true;
                                    itemKey = "entry_" + itemKey;
                                    break;
                                case "p":
                                    // Inside the switch, continue skips to the next item, so items
                                    // from "p" are not carried over.
                                    continue;
                            }

                            // Keys that the new format takes from the defaults or from "slots" are
                            // removed from the migrated item.
                            itemSec.set("material", null);
                            itemSec.set("slot", null);
                            itemSec.set("from", null);
                            itemSec.set("to", null);

                            List<String> lore = itemSec.getStringList("lore");
                            if (!lore.isEmpty()) {
                                for (int i = 0; i < lore.size(); i++) {
                                    String line = lore.get(i);

                                    // Null lore lines are stored as empty strings.
                                    if (line == null || line.equals("null")) {
                                        lore.set(i, "");
                                    }
                                }

                                itemSec.set("lore", lore);
                            }

                            guiSec.createSection("items.default." + itemKey, itemSec.getValues(true));
                        }
                    }

                    if (isList) {
                        // List guis are re-created under a "list_" key so that MenuType.parseType
                        // reads them as list menus, and the old key is removed.
                        guisSec.createSection("list_" + guiSec.getName(), guiSec.getValues(true));
                        guisSec.set(guiSec.getName(), null);
                    }
                }
            }

            saveFile(fc, file);
            logMessage(Level.INFO, "Migration complete.");
        }
    }

    private void saveFile(FileConfiguration fc, File file) {
        // Sets the header before every save; an IOException is logged and not rethrown.
        fc.options().header(header);

        try {
            fc.save(file);
        } catch (IOException e) {
            e.printStackTrace();
            logMessage(Level.WARNING, "Couldn't save language file. Please send error to report via Pm or Discord.");
        }
    }

    /**
     * Builds one item per key in the section and puts it into store under its lowercase id. A
     * non-custom item is pruned unless its path is in the defaults or its type is CUSTOM, and it
     * is reset to the default when listed in resetItems. Material, data, name, lore, model data,
     * enchanted flag and amount come from the item section when present, else from the common item
     * with the same id, else fixed defaults.
     */
    private void loadItems(ConfigurationSection typeSec, int invSize, Map<String, MenuItem> store, FileConfiguration fc, Map<String, Object> defaults,
                           Collection<String> removed, Map<String, Object[]> commonSounds_click, Map<String, Object[]> commonSounds_set,
                           Pattern console_pattern, int console_pattern_offset_start, int console_pattern_offset_end) {
        if (typeSec == null) {
            return;
        }

        boolean isCustom = typeSec.getName().equalsIgnoreCase("custom");

        for (String item : typeSec.getKeys(false)) {
            ConfigurationSection itemSec = typeSec.getConfigurationSection(item);
            @NotNull ItemType itemType = ItemType.parseType(item);

            // Items in the custom section, placeholder items and CUSTOM items are auto-applied,
            // which also gives child items a slot range.
            boolean isAutoApply = isCustom || itemType == ItemType.PLACEHOLDER || itemType == ItemType.CUSTOM;

            {
                // Strips the type prefix plus one separator character from the key; for a type
                // whose name has 5 characters, the first 6 characters are dropped. NORMAL and
                // CUSTOM keys are kept whole.
                int lenWithChar = itemType.toString().length() + (itemType == ItemType.NORMAL ? 0 : 1);
                item = TextUtils.toLower(itemType == ItemType.NORMAL || itemType == ItemType.CUSTOM ? item : item.substring(lenWithChar));
            }

            if (itemSec == null) {
                continue;
            }

            ClickableItem commonItem = null;

            // A missing common item is left null and nothing is inherited.
            if (commonMenu != null) {
                try {
                    commonItem = commonMenu.getItemConfig(item);
                } catch (NullPointerException ignored) {
                }
            }

            final String itemPath = Objects.requireNonNull(itemSec.getCurrentPath(), "item path can't be null");

            // Items in the custom section are never pruned or reset.
            if (!isCustom) {
                if (defaults.containsKey(itemPath)) {
                    if (resetItems.contains(TextUtils.toLower(itemPath))) {
                        Object o = defaults.get(itemPath);

                        if (o == null) {
                            continue;
                        }

                        fc.set(itemPath, o);
                    }
                } else if (itemType == ItemType.CUSTOM) {
                    // don't remove custom item
                } else {
                    fc.set(itemPath, null);
                    removed.add(itemPath + ".*");
                    continue;
                }
            }

            @Nullable IntSet range = null;

            // Child items that are not auto-applied get no slot range. Other items without valid
            // slots take the common item's bounds, and finally slot 0.
            if ((!itemType.isChild() || isAutoApply) && (range = parseSlots(itemPath, itemSec.get("slots"), invSize)) == null) {
                // Physical items fall straight to slot 0 without a warning; other items try the
                // common item's bounds and warn only if that fails too.
                if (!typeSec.getName().equalsIgnoreCase("physical") && (range = commonItem == null ? null : commonItem.getBounds()) == null) {
                    logMessage(Level.WARNING, "No valid slots configured for item: " + itemSec.getCurrentPath());
                }

                if (range == null) {
                    range = new SingleInt(0);
                }
            }

            String material_string = itemSec.getString("material");
            if (material_string == null) {
                // Without a material, the common item's material is used, else STONE.
                material_string = commonItem == null ? Material.STONE.toString() : commonItem.itemStack.getType().toString();
            }

            Map<String, Object> dataMap = Collections.emptyMap();

            try {
                ConfigurationSection data = itemSec.getConfigurationSection("data");

                if (data != null) {
                    dataMap = new HashMap<>();

                    for (Entry<String, Object> entry : data.getValues(true).entrySet()) {
                        dataMap.put(TextUtils.toLower(entry.getKey()), entry.getValue());
                    }
                } else if (commonItem != null) {
                    // With no data section, the common item's data is copied into a new map.
                    dataMap = new HashMap<>(commonItem.getData());
                }
            } catch (Throwable throwable) {
                logMessage(Level.WARNING, "Failed to load data values for item. Item: " + itemSec.getCurrentPath());
                throwable.printStackTrace();
            }

            item = TextUtils.toLower(item);
            // Name and lore come from the item when the key is present, else from the common item,
            // else empty; lore is wrapped by splitLore.
            String displayName = itemSec.contains("name") ? TextUtils.formatMessage(itemSec.getString("name", "")) : commonItem == null ? "" : commonItem.name;
            List<String> lore = itemSec.contains("lore") ? splitLore(itemSec.getStringList("lore")) : commonItem == null ? Collections.emptyList() : commonItem.lore;

            // Placeholder processing is flagged if either the name or any lore line has a
            // placeholder.
            boolean containsPAPI = LanguageMessages.PLACEHOLDER_PATTERN.matcher(displayName).find();

            if (!containsPAPI) {
                containsPAPI = containsPlaceholder(lore);
            }

            Integer modelData = null;

            if (itemSec.contains("model-data")) {
                modelData = itemSec.getInt("model-data");
            } else if (commonItem != null) {
                modelData = commonItem.modelData;
            }

            // Enchanted and amount default to the common item's values, else false and 1.
            boolean enchanted = itemSec.getBoolean("enchanted", commonItem != null && commonItem.enchanted);
            int amount = itemSec.getInt("amount", commonItem == null ? 1 : commonItem.amount);

            // Each sound falls back to the common sound keyed by the first "_" segment of the item
            // id.
            @NotNull Object[] sound_click = parseSound(item, commonSounds_click, itemSec.getString("sound_click"));
            @NotNull Object[] sound_set = parseSound(item, commonSounds_set, itemSec.getString("sound_set"));
            List<String> commandsList = itemSec.getStringList("commands");

            // The action is null only when there are no commands and no click sound.
            Predicate<InventoryClickEvent> commandAction = createCommandAction(commandsList, console_pattern, console_pattern_offset_start, console_pattern_offset_end, (Sound) sound_click[0], (float) sound_click[1], (float) sound_click[2]);

            // A material of "inherit", in any case, sets the inherit flag instead of naming a
            // material.
            boolean inheritItemStack = material_string.equalsIgnoreCase("inherit");
            boolean enabled = itemSec.getBoolean("enabled", true);
            @NotNull ClickableItem itemConfigBase;

            // Non-auto child items become StaticItem without slots; their inherit flag is also set
            // for the plain CHILD type. All other items become ConfigurableItem, which needs a
            // non-null range.
            if (itemType.isChild() && !isAutoApply) {
                itemConfigBase = new StaticItem(itemType, item, material_string, displayName, lore, containsPAPI, enchanted, amount, modelData, enabled, dataMap, commandAction, itemType == ItemType.CHILD || inheritItemStack, sound_set);
            } else {
                itemConfigBase = new ConfigurableItem(itemType, item, material_string, displayName, lore, containsPAPI, enchanted, amount, modelData, Objects.requireNonNull(range, "range can't be null for item: " + itemPath),
                        enabled, isAutoApply, dataMap, commandAction, inheritItemStack, sound_set);
            }

            // A later put under the same id replaces the earlier item in store.
            store.put(item, itemConfigBase);
        }
    }
}
