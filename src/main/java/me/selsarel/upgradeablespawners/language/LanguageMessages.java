/*
 * Loads a YAML language file from the plugin's data folder, merges it with a bundled default
 * resource, and fills three lookup tables: formatted strings from the "general" section, typed
 * message objects (chat, title, action bar, boss bar) from each registered section, and formatted
 * string lists from "list". The constructor only registers sections, the prefix and the file
 * header; nothing is read until reload runs, directly or through setLanguage or
 * loadLanguageFromConfig. loadLanguage migrates an old layout, adds default keys the file lacks,
 * drops keys the defaults lack, saves, then re-reads the file before parsing it. The send methods
 * look a message up by key, tell the recipient when the key is missing, return null for empty
 * messages, and otherwise hand delivery to the message object or player session.
 */
package me.selsarel.upgradeablespawners.language;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.message.text.ActionBarMessage;
import me.selsarel.upgradeablespawners.core.message.text.ChatMessage;
import me.selsarel.upgradeablespawners.core.message.text.TitleMessage;
import me.selsarel.upgradeablespawners.core.message.text.bossbar.BossBarMessage;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;
import me.selsarel.upgradeablespawners.util.TextUtils;
import me.selsarel.upgradeablespawners.version.adapter.VersionAdapter;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the parsed language data for one plugin; the maps are filled by loadLanguage and read by
 * the getters and send methods.
 */
public final class LanguageMessages {

    /**
     * Detects tokens of the form %word_word%, such as "%player_name%"; "%name%" does not match
     * because an underscore is required. It only sets the containsPAPI flag passed to each
     * message.
     */
    public static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("[%][a-zA-Z]+_[a-zA-Z0-9_]+[%]");
    /**
     * Case-insensitive "[newline]" token; general strings replace it with NEWLINE, and title
     * messages split on it.
     */
    private static String NEWLINE_REGEX = "(?i)\\[newline]";
    private static String NEWLINE = "\n";
    /**
     * Ten characters long, which is why the chat branch strips exactly ten characters once this
     * tag is found.
     */
    private static final String NO_PREFIX_TAG = "[noprefix]";
    /**
     * Lazy match, so only the first "[config]...[/config]" block in a boss bar text is captured.
     */
    private static final Pattern CONFIG_PATTERN = Pattern.compile("\\[config](.+?)\\[/config]");
    /**
     * Keyed by the optional section prefix plus the lower-cased path. Only setLanguage clears it,
     * so a plain reload overwrites entries but keeps keys that have left the file.
     */
    private final HashMap<String, BaseMessage> messages = new HashMap<>();
    private final HashMap<String, String> strings = new HashMap<>();
    private final HashMap<String, List<String>> lists = new HashMap<>();
    private final Plugin plugin;
    /**
     * Lower-cased path prefixes whose current values are discarded on the next load so the
     * defaults replace them; reload empties it after every load, so each reset applies once.
     */
    private final Collection<String> resetPaths = new ArrayList<>();
    /**
     * Sections parsed into messages, in registration order and without duplicates; a later section
     * overwrites an earlier one on the same key.
     */
    private final Collection<String> sections;
    /**
     * Replaced by the "prefix.normal" general string when the configured language file itself is
     * loaded.
     */
    public String prefix;
    private String folder;
    private String language;
    private String header = "";

    public LanguageMessages(Plugin plugin, String folder, String language) {
        this.plugin = plugin;
        this.folder = folder;
        // Stored with the ".yml" suffix because loadLanguage compares it against the file name it
        // actually loaded.
        this.language = language + ".yml";
        // Used until a loaded language file supplies "prefix.normal".
        this.prefix = ChatColor.DARK_GRAY + "[" + ChatColor.GREEN + plugin.getName() + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY;
        sections = new ArrayList<>();

        // For a plugin named "Foo" this registers "foo.command", "foo.message" and "help"; the
        // lower-casing keeps these equal to the prefixless sections that migrateOldFormat creates.
        String baseSection = TextUtils.toLower(plugin.getName());
        addSection(baseSection + ".command");
        addSection(baseSection + ".message");
        addSection("help");

        String link = "https://support.example/discord";
        // Written above the YAML content every time saveLanguageFile runs.
        setHeader("Here you can edit all chat messages.\n" +
                "\n" +
                "If you encounter any issues or have questions:\n" +
                "Discord: " + link + "\n" +
                "\n" +
                "Wiki: https://docs.example/wiki/Messages");
    }

    /**
     * Sends plain, uncoloured text with no prefix to each player.
     */
    private static void notifyPlayersNotFound(Collection<Player> players, String key) {
        players.forEach(player -> player.sendMessage("Message not found: " + key));
    }

    private static void notifySenderNotFound(CommandSender sender, String key) {
        sender.sendMessage("Message not found: " + key);
    }

    /**
     * Covers magic, bold, strikethrough, underline and italic; every other code is treated as a
     * colour by getLastColor.
     */
    private static boolean isFormatCode(net.md_5.bungee.api.ChatColor color) {
        return color == net.md_5.bungee.api.ChatColor.MAGIC || color == net.md_5.bungee.api.ChatColor.BOLD || color == net.md_5.bungee.api.ChatColor.STRIKETHROUGH || color == net.md_5.bungee.api.ChatColor.UNDERLINE || color == net.md_5.bungee.api.ChatColor.ITALIC;
    }

    /**
     * Finds the colour in effect at the end of the text. It scans "&x" codes and keeps the last
     * colour code, so "&aHi &lthere" gives GREEN because "&l" is a format code. It then lets a hex
     * match ending after that code win.
     */
    private static net.md_5.bungee.api.ChatColor getLastColor(@NotNull String input) {
        input = TextUtils.toAmpersandColors(input);
        net.md_5.bungee.api.ChatColor result = null;
        int length = input.length();
        // Index of the code character of the last legacy colour found; hex matches must end beyond
        // it to override.
        int end_char = 0;

        for (int index = 0; index <= length - 1; index++) {
            if (input.charAt(index) == '&' && index < length - 1) {
                net.md_5.bungee.api.ChatColor color;
                if ((color = net.md_5.bungee.api.ChatColor.getByChar(input.charAt(index + 1))) != null) {
                    if (!isFormatCode(color)) {
                        result = color;
                        end_char = index + 1;
                    } else if (color.equals(net.md_5.bungee.api.ChatColor.RESET)) {
                        break;
                    }
                } else if (result != null) {
                    break;
                }
            }
        }

        Matcher match = VersionAdapter.HEX_COLOR_PATTERN.matcher(input);
        String lastColor = null;
        // Every hex match is checked, so the last one that ends after end_char is kept.
        while (match.find()) {
            int end;
            if ((end = match.end()) > end_char) {
                lastColor = input.substring(match.start(), end);
            }
        }

        if (lastColor != null) {
            // Removes backslashes and braces from the hex match before it is converted.
            result = net.md_5.bungee.api.ChatColor.of(lastColor.replaceAll("[\\\\{\\\\}]", ""));
        }

        return result;
    }

    private void addSection(String section) {
        if (sections.contains(section)) {
            return;
        }

        sections.add(section);
    }

    /**
     * Reloads at once so the reset takes effect; reload clears the list again afterwards.
     */
    private void addResetPaths(String... paths) {
        for (String path : paths) {
            resetPaths.add(path.toLowerCase());
        }

        reload();
    }

    /**
     * Zero maps to "player"; any other value maps to "name".
     */
    private static String placeholderKey(int task) {
        if (task == 0) {
            return "player";
        } else {
            return "name";
        }
    }

    /**
     * Never returns null: a missing key yields a new two-line notice list that is not stored. A
     * found key returns the stored list itself, so changes to it alter the table.
     */
    public final List<String> getLines(String key) {
        List<String> l;
        if ((l = lists.get(key.toLowerCase())) == null) {
            (l = new ArrayList<>()).add("List not found.");
            l.add("Key: " + key);
        }

        return l;
    }

    @Nullable
    public final List<String> findList(String key) {
        return lists.get(key.toLowerCase());
    }

    /**
     * Unlike the string and list lookups, the key is not lower-cased here, so callers must pass
     * the stored lower-case form.
     */
    @Nullable
    public final BaseMessage findMessage(String key) {
        return messages.get(key);
    }


    private Collection<String> getSections() {
        return sections;
    }

    private String getName() {
        return language;
    }

    private Plugin getPlugin() {
        return plugin;
    }

    public final String getPrefix() {
        return prefix;
    }

    private void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * A missing key gives a red "String not found" text rather than null.
     */
    @NotNull
    public final String getString(@NotNull String key) {
        String s;
        return (s = strings.get(key.toLowerCase())) == null ? ChatColor.RED + "String not found: " + key : s;
    }

    @Nullable
    private String findString(String key) {
        return strings.get(key.toLowerCase());
    }

    public final void onHook() {
    }

    /**
     * Always uses "en-US.yml" as the bundled default, then loads swear words, and only then clears
     * the reset paths so they apply to this load alone.
     */
    public final void reload() {
        loadLanguage(folder, language, "en-US.yml", true);
        TextUtils.loadSwearWords(this);
        resetPaths.clear();
    }

    /**
     * With a player, the found string is run through the core text processor; with null the raw
     * formatted string is returned.
     */
    @NotNull
    private String getStringForPlayer(@Nullable Player player, @NotNull String key) {
        String s;
        return (s = strings.get(key.toLowerCase())) == null ? ChatColor.RED + "String not found: " + key : (player == null ? s : SpawnerPluginCore.getInstance().getTextProcessor().process(player, s));
    }

    /**
     * Clearing messages first stops keys of the previous language from surviving; strings and
     * lists are only overwritten per key.
     */
    public final void setLanguage(String folder, String language) {
        messages.clear();
        this.language = language + ".yml";
        this.folder = folder;
        reload();
    }

    /**
     * Language files live in the "Language" folder; the name comes from "general.language" in the
     * main config.
     */
    public final void loadLanguageFromConfig() {
        setLanguage("Language", SpawnerPluginCore.getInstance().getMainConfig().getString("general.language"));
    }

    public final Object sendInfo(Player player, String key) {
        return sendToPlayerWithPlaceholders(player, key, null, null);
    }

    @Deprecated
    public final Object sendError(Player player, String key, String placeholder, String value) {
        return sendToPlayerWithPlaceholders(player, key, new String[]{placeholder}, new String[]{value});
    }

    /**
     * The fade-in, stay and fade-out values go straight to the message's sendTitle; missing and
     * empty keys are handled as in sendToPlayerWithPlaceholders.
     */
    private Object sendTimedToPlayer(Player player, String key, @Nullable String[] placeholders, @Nullable String[] values, int in, int stay, int out) {
        BaseMessage message;
        if ((message = findMessage(key)) == null) {
            notifySenderNotFound(player, key);
            return null;
        }

        if (!message.isNotEmpty()) {
            return null;
        }

        return message.sendTitle(player, placeholders, values, in, stay, out);
    }

    /**
     * A missing key sends "Message not found: <key>" and returns null; an empty message returns
     * null without sending anything.
     */
    public final Object sendToPlayerWithPlaceholders(Player player, String key, @Nullable String[] placeholders, @Nullable String[] values) {
        BaseMessage message;

        if ((message = findMessage(key)) == null) {
            notifySenderNotFound(player, key);
            return null;
        }

        if (!message.isNotEmpty()) {
            return null;
        }

        return message.sendToPlayer(player, placeholders, values);
    }

    public final Object sendToSender(CommandSender sender, String key) {
        return sendToSenderWithPlaceholders(sender, key, null, null);
    }

    @Deprecated
    public final Object sendToSenderWithPlaceholder(CommandSender sender, String key, String placeholder, String value) {
        return sendToSenderWithPlaceholders(sender, key, new String[]{placeholder}, new String[]{value});
    }

    /**
     * Reads the map directly, which behaves like findMessage.
     */
    public final Object sendToSenderWithPlaceholders(CommandSender sender, String key, @Nullable String[] placeholders, @Nullable String[] values) {
        BaseMessage message;
        if ((message = messages.get(key)) == null) {
            notifySenderNotFound(sender, key);
            return null;
        }

        if (!message.isNotEmpty()) {
            return null;
        }

        return message.send(sender, placeholders, values);
    }

    public final Object sendError(PlayerSession player, String key) {
        return send(player, key, null, null);
    }

    @Deprecated
    public final Object sendError(PlayerSession player, String key, String placeholder, String value) {
        return send(player, key, new String[]{placeholder}, new String[]{value});
    }

    /**
     * A missing key gets a red, prefixed notice through the session's player instead of the plain
     * not-found text.
     */
    public final Object send(PlayerSession player, String key, @Nullable String[] placeholder, @Nullable String[] values) {
        BaseMessage message;
        if ((message = messages.get(key)) == null) {
            player.getPlayer().sendMessage(ChatColor.RED + prefix + "Couldn't find message with key " + key + ".");
            return null;
        }

        if (!message.isNotEmpty()) {
            return null;
        }

        return player.sendMessage(message, placeholder, values);
    }

    /**
     * The prefix is followed by grey so the text does not inherit the prefix's trailing colour
     * codes.
     */
    public final void sendPrefixed(CommandSender sender, String message) {
        sender.sendMessage(prefix + ChatColor.GRAY + message);
    }

    /**
     * Despite its name, the text is still sent with the prefix.
     */
    public final void sendRaw(CommandSender sender, String message) {
        sendPrefixed(sender, message);
    }

    public final Object send(CommandSender sender, String key, String placeholder, String value) {
        return sendToSenderWithPlaceholder(sender, key, placeholder, value);
    }

    public final Object send(CommandSender sender, String key, @Nullable String[] placeholders, @Nullable String[] values) {
        return sendToSenderWithPlaceholders(sender, key, placeholders, values);
    }

    /**
     * Players get a title with 20 ticks fade-in, 40 ticks stay and 20 ticks fade-out (1, 2 and 1
     * seconds at 20 ticks per second); other senders get title and subtitle joined by a space.
     */
    public static void sendTitle(CommandSender sender, String title, String subtitle) {
        if (sender instanceof Player) {
            ((Player) sender).sendTitle(title, subtitle, 20, 40, 20);
        } else {
            sender.sendMessage(title + " " + subtitle);
        }
    }

    @Deprecated
    private void sendList(Player player, String key, String[] placeholders, String[] values) {
        List<String> l;
        if ((l = lists.get(key.toLowerCase())) == null) {
            player.sendMessage(ChatColor.RED + prefix + "List not found: " + key.toLowerCase());
            return;
        }

        l.forEach(line -> player.sendMessage(StringUtils.replaceEach(line, placeholders, values)));
    }

    @Deprecated
    private void sendListWithReplacement(Player player, String key, String[] placeholders, String[] values, String list, List<String> listValue) {
        List<String> l;
        if ((l = lists.get(key.toLowerCase())) == null) {
            player.sendMessage(ChatColor.RED + prefix + "List not found: " + key.toLowerCase());
            return;
        }

        list = list.toLowerCase();
        List<String> send;
        // Without placeholders a copy is made, so the removal below never changes the stored list.
        if (placeholders != null) {
            send = new ArrayList<>();

            for (String line : l) {
                send.add(StringUtils.replaceEach(line, placeholders, values));
            }
        } else {
            send = new ArrayList<>(l);
        }

        for (int i = 0; i < send.size(); i++) {
            if (send.get(i).contains(list)) {
                send.remove(i);
                send.addAll(i, listValue);
                break;
            }
        }

        send.forEach(player::sendMessage);
    }


    @Deprecated
    private void sendToPlayersWithPlaceholders(Collection<Player> players, String key, String[] placeholders, String[] values) {
        List<String> send = lists.get(key.toLowerCase());
        List<String> finish = new ArrayList<>();

        if (send != null) {
            for (String line : send) {
                finish.add(StringUtils.replaceEach(line, placeholders, values));
            }
        } else {
            finish.add("List not found: " + key);
        }

        players.forEach(player -> finish.forEach(player::sendMessage));
    }

    @Deprecated
    private void sendToPlayersWithPlaceholder(Collection<Player> players, String key, String placeholder, String value) {
        String[] placeholders = new String[]{placeholder};
        String[] values = new String[]{value};

        BaseMessage message;
        if ((message = this.findMessage(key)) == null) {
            players.forEach(player -> {
                player.sendMessage("Message not found: " + key);
            });
        } else {
            if (!message.isNotEmpty()) {
                return;
            }

            message.sendToPlayers(players, placeholders, values);
        }

    }

    /**
     * Same lookup rules as sendToPlayerWithPlaceholders, but every player is told when the key is
     * missing.
     */
    private Object sendToPlayersMessage(Collection<Player> players, String key, @Nullable String[] placeholders, @Nullable String[] values) {
        BaseMessage message;
        if ((message = findMessage(key)) == null) {
            notifyPlayersNotFound(players, key);
            return null;
        }

        if (!message.isNotEmpty()) {
            return null;
        }

        return message.sendToPlayers(players, placeholders, values);
    }

    private void setHeader(String header) {
        this.header = header;
    }

    private void setString(String key, String value) {
        strings.put(key.toLowerCase(), value);
    }

    /**
     * Builds <dataFolder>/<folder>/<lower-case plugin name>-chat-<fileName>; for plugin "Foo",
     * folder "Language" and "de-DE.yml" this is ".../Language/foo-chat-de-DE.yml".
     */
    @NotNull
    private File getLanguageFile(String fileName) {
        return new File(getPlugin().getDataFolder().getAbsolutePath() + File.separator + folder, TextUtils.toLower(getPlugin().getName()) + "-chat-" + fileName);
    }

    /**
     * Merges the user's file with the bundled default and parses the result into the lookup
     * tables. Without the bundled resource it returns at once, leaving the maps unchanged.
     */
    private void loadLanguage(String folder, String fileName, String defaultName, boolean save) {
        InputStream inputStream;
        if ((inputStream = getPlugin().getResource(folder + "/" + defaultName)) == null) {
            return;
        }

        String path = getPlugin().getDataFolder().getAbsolutePath() + File.separator + folder;
        new File(path).mkdirs();
        boolean forceDefault;
        // Force-default swaps the requested file for the English one whatever language is
        // configured.
        if (forceDefault = SpawnerPluginCore.getInstance().getMainConfig().getBoolean("general.force-default")) {
            fileName = "en-US.yml";
        }

        File file;
        // The "-chat-" file name is preferred; otherwise the plain file name in the same folder is
        // used.
        if (!(file = getLanguageFile(fileName)).exists()) {
            file = new File(path, fileName);
        }

        boolean existed;
        if (existed = file.exists()) {
            // With force-default the existing file is deleted, and existed becomes false when
            // deletion succeeds, so no additions are reported below.
            if (forceDefault) {
                existed = !file.delete();
            }

            FileConfiguration fc = YamlConfiguration.loadConfiguration(file);
            // Migration runs before the merge so the old top-level sections are moved rather than
            // removed as unknown keys.
            migrateOldFormat(fc, file);
        }

        HashMap<String, Object> defaults;
        try {
            // Flattened with full dotted paths, so both section nodes and leaves become keys, such
            // as "general.prefix" and "general.prefix.normal".
            defaults = (HashMap<String, Object>) YamlConfiguration.loadConfiguration(new InputStreamReader(inputStream, StandardCharsets.UTF_8)).getValues(true);
        } catch (NullPointerException e) {
            logLanguage(Level.WARNING, "Failed to load default language file. Please make sure restart your server.");
            try {
                // Repeats the warning every 20 ticks on an async task; failures to schedule are
                // ignored.
                Bukkit.getScheduler().runTaskTimerAsynchronously(SpawnerPluginCore.getInstance().getPlugin(), () -> logLanguage(Level.WARNING, "Failed to load default language file. Please make sure restart your server."), 20, 20);
            } catch (Throwable g) {
            }
            defaults = new HashMap<>();
        }

        FileConfiguration fc;
        boolean error;
        if (file.exists()) {
            // A file whose top level is empty after parsing, as after a YAML error, is reported
            // eight times and replaced in memory by the bundled default; error then stops the
            // save, so the user's file is left as it is.
            if ((fc = YamlConfiguration.loadConfiguration(file)).getValues(false).isEmpty()) {

                for (int i = 0; i < 8; i++) {
                    logLanguage(Level.WARNING, "You have some YML format mistakes in your messages language file (" + file.getName() + "). Your language file can't load. THIS IS NOT A PLUGIN ISSUE! Please paste your file here and see which mistakes you did: https://yaml-online-parser.appspot.com/");
                }

                error = true;
                fc = YamlConfiguration.loadConfiguration(new InputStreamReader(Objects.requireNonNull(getPlugin().getResource(folder + "/" + defaultName), "resource is null: " + defaultName), StandardCharsets.UTF_8));
            } else {
                error = false;
            }
        } else {
            error = false;
            fc = YamlConfiguration.loadConfiguration(new InputStreamReader(Objects.requireNonNull(getPlugin().getResource(folder + "/" + defaultName), "file not found"), StandardCharsets.UTF_8));
        }

        HashMap<String, Object> currentValues = (HashMap<String, Object>) fc.getValues(true);
        // Reset entries are removed only from currentValues, so the next loop sees them as missing
        // and writes the defaults over them. A reset of "general.prefix" also matches
        // "general.prefix.normal" and "general.prefixes" because this is a prefix test.
        if (!resetPaths.isEmpty()) {
            for (String curr : new ArrayList<>(currentValues.keySet())) {
                for (String reset : resetPaths) {
                    if (TextUtils.toLower(curr).startsWith(reset)) {
                        currentValues.remove(curr);
                    }
                }
            }
        }

        // Only keys the file lacks get default values, so user edits to existing keys are kept.
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            if (!currentValues.containsKey(entry.getKey())) {
                fc.set(entry.getKey(), entry.getValue());
            }
        }

        // Keys the defaults lack are removed; because section nodes are keys too, a user-added
        // subtree is removed with its leaves.
        for (String key : currentValues.keySet()) {
            if (!defaults.containsKey(key)) {
                fc.set(key, null);
            }
        }

        if (!error) {
            saveLanguageFile(fc, file);

            // Additions are measured against currentValues after the reset filtering, so reset
            // keys are counted as added. A new subsection "x.y" with one leaf "x.y.z" counts as
            // two additions.
            if (existed) {
                Collection<String> additions;
                if (!(additions = defaults.keySet().stream().filter(addedKey -> {
                    if (!currentValues.containsKey(addedKey)) {
                        return true;
                    } else {
                        return false;
                    }
                }).collect(Collectors.toList())).isEmpty()) {
                    logLanguage(Level.INFO, "Added " + additions.size() + " new value(s) to the language file. More info -> /plugins/" + getPlugin().getName() + "/changelog.txt");
                    SpawnerPluginCore.appendChangelog(plugin, "", "--> Language file (" + fileName + "): ");
                    for (String line : additions) {
                        // Keys under "general." are labelled as strings and all others as
                        // messages.
                        SpawnerPluginCore.appendChangelog(plugin, "+ " + (line.startsWith("general.") ? "String" : "Message") + ": " + line);
                    }
                }

                Collection<String> removed = new ArrayList<>();
                for (String removedKey : currentValues.keySet()) {
                    if (!defaults.containsKey(removedKey)) {
                        removed.add(removedKey);
                    }
                }

                if (removed.size() != 0) {
                    logLanguage(Level.INFO, "Removed " + removed.size() + " no longer used values from language file: " + removed);
                }
            }

            // Re-reading the saved file makes the tables reflect exactly what was written.
            fc = YamlConfiguration.loadConfiguration(file);
        }

        // Only the "general" section is parsed into plain strings.
        String[] sectionNames = new String[]{"general"};

        for (int i = 0; i <= sectionNames.length - 1; ++i) {
            String type = sectionNames[i];
            ConfigurationSection stringSection;

            if ((stringSection = fc.getConfigurationSection(type)) != null) {
                for (Map.Entry<String, Object> entry : stringSection.getValues(true).entrySet()) {
                    String content = entry.getValue().toString();
                    // Keys are relative to the section, so "general.prefix.normal" is stored as
                    // "prefix.normal", the key read for the prefix below.
                    strings.put(entry.getKey().toLowerCase(), TextUtils.formatMessage(content.replaceAll(NEWLINE_REGEX, NEWLINE)));
                }
            }
        }

        // With force-default the loaded name becomes "en-US.yml", so the prefix only changes if
        // that is also the configured language.
        if (fileName.equals(language)) {
            prefix = getString("prefix.normal");
        }

        String name = getPlugin().getName();
        for (String type : sections) {
            String[] parts;
            String keyPrefix;
            // Sections of other plugins get their first part as key prefix.
            if ((parts = type.split("\\.")).length >= 2 && !parts[0].equalsIgnoreCase(name)) {
                keyPrefix = parts[0] + ".";
            } else {
                keyPrefix = "";
            }

            ConfigurationSection messageSection;
            if ((messageSection = fc.getConfigurationSection(type)) != null) {
                for (Map.Entry<String, Object> entry : messageSection.getValues(true).entrySet()) {
                    // Skips anything that is not a string, including the nested section nodes
                    // returned by getValues(true).
                    if (!(entry.getValue() instanceof String)) {
                        continue;
                    }

                    BaseMessage message;
                    String rawText = entry.getValue().toString();

                    // Checked on the raw text, before any formatting.
                    boolean containsPAPI = PLACEHOLDER_PATTERN.matcher(rawText).find();
                    String key = keyPrefix + entry.getKey().toLowerCase();
                    if (rawText.startsWith("#t#")) { // Title
                        String text;
                        String[] lines;

                        if ((lines = (text = TextUtils.formatMessage(rawText.substring(3))).split(NEWLINE_REGEX)).length == 1) {
                            lines = text.split("\\{newline}");
                        }

                        String subtitle;
                        String actionbar;
                        if (lines.length > 1) {
                            subtitle = TextUtils.formatMessage(lines[1]);
                            actionbar = lines.length > 2 ? TextUtils.formatMessage(lines[2]) : null;
                        } else {
                            subtitle = "";
                            actionbar = null;
                        }

                        message = new TitleMessage(containsPAPI, TextUtils.formatMessage(lines[0]), subtitle, actionbar);
                    } else if (rawText.startsWith("#a#")) { // Action bar
                        message = new ActionBarMessage(containsPAPI, TextUtils.formatMessage(rawText.substring(3)));
                    } else { // Chat message
                        boolean addPrefix;

                        // The tag is matched case-insensitively, so "[NoPrefix]&aDone" becomes
                        // "&aDone".
                        if (rawText.toLowerCase().startsWith(NO_PREFIX_TAG)) {
                            rawText = rawText.substring(10);
                            addPrefix = false;
                        } else {
                            // Help entries under "command" and any key whose last segment is
                            // header, entry or footer are sent without the prefix; "list.header"
                            // ends in "header", for example.
                            if (type.equalsIgnoreCase("help") && entry.getKey().startsWith("command")) {
                                addPrefix = false;
                            } else {
                                int lastIndex;
                                String last = (lastIndex = entry.getKey().lastIndexOf(".")) != -1 ? entry.getKey().substring(lastIndex + 1) : entry.getKey();
                                addPrefix = !last.equals("header") && !last.equals("entry") && !last.equals("footer");
                            }
                        }

                        // Checked after the prefix tag is stripped, so "[noprefix]#b#..." is still
                        // a boss bar.
                        if (rawText.startsWith("#b#")) { // Boss bar
                            String msg = rawText.substring(3);
                            Map<String, String> options = parseBarOptions(msg);

                            // Defaults when the text has no config block or an option is invalid;
                            // an invalid option only logs a warning and keeps its default.
                            BarColor barColor = BarColor.PURPLE;
                            BarStyle barStyle = BarStyle.SOLID;
                            int stay = 6;

                            if (!options.isEmpty()) {
                                // The message text becomes the input with the config block
                                // removed. For "#b#[config]color:red,time:10[/config]Hello", the
                                // result is colour RED, style SOLID, stay 10 and text "Hello".
                                msg = options.get("message");
                                if (options.containsKey("color")) {
                                    try {
                                        barColor = BarColor.valueOf(TextUtils.toUpper(options.get("color")));
                                    } catch (IllegalArgumentException e) {
                                        logLanguage(Level.WARNING, "Invalid color: " + options.get("color") + " Message: " + key);
                                    }
                                }

                                if (options.containsKey("style")) {
                                    try {
                                        barStyle = BarStyle.valueOf(TextUtils.toUpper(options.get("style")));
                                    } catch (IllegalArgumentException e) {
                                        logLanguage(Level.WARNING, "Invalid style: " + options.get("style") + " Message: " + key);
                                    }
                                }

                                if (options.containsKey("time")) {
                                    try {
                                        stay = Integer.parseInt(options.get("time"));
                                    } catch (NumberFormatException e) {
                                        logLanguage(Level.WARNING, "Invalid time: " + options.get("time") + " Message: " + key);
                                    }
                                }
                            }

                            msg = TextUtils.formatMessage(msg);
                            message = new BossBarMessage(key, containsPAPI, msg, barColor, barStyle, stay);
                        } else {
                            // Chat text is trimmed, so leading and trailing whitespace in the file
                            // is dropped.
                            String msg = TextUtils.formatMessage(rawText.trim());
                            message = new ChatMessage(containsPAPI, msg, addPrefix);
                        }
                    }

                    messages.put(key, message);
                }
            }
        }

        ConfigurationSection listSection;
        // Every key path under "list" is read as a string list, and each line is formatted in
        // place before it is stored under the lower-cased path.
        if ((listSection = fc.getConfigurationSection("list")) != null) {
            for (String l : listSection.getKeys(true)) {
                List<String> values = listSection.getStringList(l);

                for (int i = 0; i < values.size(); ++i) {
                    values.set(i, TextUtils.formatMessage(values.get(i)));
                }

                lists.put(l.toLowerCase(), values);
            }
        }
    }

    private void logLanguage(Level level, String message) {
        getPlugin().getLogger().log(level, "[Language] " + message);
    }

    // Extracts "[config]key:value,...[/config]" options and the remaining message text.
    private Map<String, String> parseBarOptions(String input) {
        Matcher matcher;
        if ((matcher = CONFIG_PATTERN.matcher(input)).find()) {
            Map<String, String> map = new HashMap<>();
            int start = matcher.start();
            int end = matcher.end();

            String config = input.substring(start, end);
            input = input.replace(config, "");
            // Strips the eight-character opening tag and the nine-character closing tag before
            // splitting on commas; replace also removes any repeated copy of the same block from
            // the text.
            String[] optionEntries = config.substring(8, config.length() - 9).split(",");
            int count = optionEntries.length;

            for (int i = 0; i < count; ++i) {
                String option;
                String[] pair;
                // Entries without a colon are logged and skipped; with more than one colon only
                // the first two parts count, so "time:1:2" gives "1".
                if ((pair = (option = optionEntries[i]).split(":")).length < 2) {
                    logLanguage(Level.WARNING, "Invalid config options detected: \"" + option + "\" in \"" + input + "\".");
                } else {
                    map.put(pair[0], pair[1]);
                }
            }

            // Added even when no option is valid, so a map with a config block is never empty, and
            // the caller then takes its text from here.
            map.put("message", input);
            return map;
        } else {
            return Collections.emptyMap();
        }
    }

    private void migrateOldFormat(FileConfiguration fc, File file) {
        // Moves the top-level "command" and "message" sections under "<plugin>.command" and
        // "<plugin>.message", deletes the old paths and saves at once.
        if (fc.contains("command") || fc.contains("message")) {
            // Old format.
            logLanguage(Level.INFO, "Old file format detected. Migrating...");
            String name = TextUtils.toLower(SpawnerPluginCore.getInstance().getPlugin().getName());

            ConfigurationSection commandSec;
            if ((commandSec = fc.getConfigurationSection("command")) != null) {
                fc.createSection(name + ".command", commandSec.getValues(true));
                fc.set("command", null);
            }

            ConfigurationSection messageSec;
            if ((messageSec = fc.getConfigurationSection("message")) != null) {
                fc.createSection(name + ".message", messageSec.getValues(true));
                fc.set("message", null);
            }

            saveLanguageFile(fc, file);
            logLanguage(Level.INFO, "Migration complete.");
        }
    }

    /**
     * Sets the header before every save; an IOException is printed and logged, not thrown, so
     * loading goes on with the data in memory.
     */
    private void saveLanguageFile(FileConfiguration fc, File file) {
        fc.options().header(header);
        try {
            fc.save(file);
        } catch (IOException e) {
            e.printStackTrace();
            logLanguage(Level.WARNING, "Couldn't save language file. Please send the error to plugin support via DISCORD or PRIVATE MESSAGE.");
        }
    }

    /**
     * The four delivery kinds, matching the four message classes that loadLanguage builds.
     */
    public enum MessageType {
        CHAT,
        TITLE,
        ACTIONBAR,
        BOSSBAR
    }
}
