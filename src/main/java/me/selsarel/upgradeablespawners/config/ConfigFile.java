package me.selsarel.upgradeablespawners.config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import me.selsarel.upgradeablespawners.config.mode.AmountType;
import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.util.IoHelper;
import me.selsarel.upgradeablespawners.util.TextUtils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the parsed values of one YAML file. On construction an existing file is merged with the
 * default bundled in the plugin jar, keeping edited values and adding new options. Everything is
 * then loaded into maps keyed in lower case.
 */
public class ConfigFile {
    private static final Collection<ConfigFile> instances = new ArrayList<>();
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, Long> times = new HashMap<>();
    private final Map<String, NamespacedKey> namespacedKeys = new HashMap<>();
    private final Map<String, Set> sets = new HashMap<>();
    private final Map<String, List> lists = new HashMap<>();
    private final Map<String, Map> maps = new HashMap<>();
    private final Map<String, Material> materials = new HashMap<>();
    private final Plugin plugin;
    private final String prefix;
    private final String fileName;
    private final String folder;
    private final Map<String, SoundData> sounds = new HashMap<>();
    private Runnable checker;

    public ConfigFile(final Plugin plugin, final String folder, final String fileName, final String prefix) {
        this.plugin = plugin;
        this.prefix = prefix;
        this.folder = folder;
        final String fileNameWithExtension = fileName + ".yml";
        this.fileName = fileNameWithExtension;

        final File file = new File(folder, fileNameWithExtension);

        if (file.exists()) {
            // Let's update the config file if new values were added.
            //
            // This basically reads all values from the already existing config
            // and the original settings value.
            //
            // After that, it will copy all settings from the already existing
            // file to the new file and also add all values that do not exist
            // in the already existing config yet.
            // These changes will be logged in the console and in the changelog.txt file.
            BufferedReader readerOld = null;
            BufferedReader readerNew = null;
            PrintWriter writer = null;
            try {
                // Let's read lines of old file (already existing)
                readerOld = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
                final List<String> oldStringsTemp = IoHelper.readLines(readerOld);
                readerOld.close();

                // Mapping is: key -> line
                // For map, we will only have keys and no dublicates. This will make it easier to get a line for a key.
                final Map<String, String> map_old = new LinkedHashMap<>();

                // Old list items are keyed as their trimmed text plus a running counter, e.g. "-
                // 1_0" and "- 1_1", so equal items don't overwrite each other. LinkedHashMap keeps
                // file order, and the merge relies on it: a list's items are the entries directly
                // after its _list key.
                int listValueUnique = 0;
                for (String line : oldStringsTemp) {
                    String input = line.replaceFirst("\\s++$", ""); // Remove empty spaces at the end

                    if (!input.startsWith("#")) { // Not a comment
                        final String[] array = input.split(":");
                        // The key is the untrimmed text before the first colon, so indentation is
                        // part of it. A nested option only matches a line with the same
                        // indentation in the other file.
                        String option = array[0];
                        final String option_trimmed;

                        if (option.endsWith(":")) {
                            // Remove the ":" at the end
                            option = array[0].substring(0, array[0].length() - 1);
                        }

                        // Check if our key is a list (ends with _list)
                        // Done as e.g.  count_list:
                        //                 - 1
                        //                 - 2
                        if (option.endsWith("_list")) {
                            // We add it so that we have the original strings later on
                            map_old.put(option, line);
                        } else if ((option_trimmed = option.trim()).startsWith("-")) { // List items being marked with -
                            // We need to make it unique as it uses the key as key
                            map_old.put(option_trimmed + "_" + listValueUnique++, line);
                        } else if (array.length != 1) { // Not a map or list (starting with - or _list)
                            // Store old line option
                            map_old.put(option, line);
                        }
                    }
                }

                // The default is read from the plugin jar by file name alone, whatever folder is.
                readerNew = new BufferedReader(new InputStreamReader(plugin.getResource(fileNameWithExtension), StandardCharsets.UTF_8));
                final List<String> newStrings = IoHelper.readLines(readerNew);
                readerNew.close();

                final Set<String> map_new = new HashSet<>();

                // This if for checking for dublicate entries in the new config file
                for (String line : newStrings) {
                    String input = line.replaceFirst("\\s++$", ""); // Remove empty spaces at the end

                    // Skip blank lines and map keys
                    if (!input.replace(" ", "").isEmpty() && !input.endsWith(":")) {
                        final String[] array = input.split(":");
                        final String option = array[0];
                        final String option_trimmed;

                        // The option must be unique.
                        // Except when it is also a list value starting with - or a comment
                        if (!(option_trimmed = option.trim()).startsWith("#") && !option_trimmed.startsWith("-")) {
                            // This pass only warns about duplicates; the merge below still writes
                            // every line of the default file.
                            if (map_new.contains(option)) {
                                log(Level.WARNING, "The config file (" + fileNameWithExtension + ") includes a duplicate value: " + option);
                                continue;
                            } else {
                                map_new.add(option);
                            }
                        }
                    }
                }

                // Now write all values into file.
                // Basically using the already existing / old option if possible.
                // Otherwise, using the new option string
                writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)));

                // The writer opened just above truncates the file. That is why the old file and
                // the bundled default are both read in full before it. From here on, the old
                // content exists only in map_old.
                boolean listKeySet = false; // For list option (f.e. count_list)
                // listKeySet means a list key has been written for the current list. setAnyValue
                // means that list already got items from the old file, or was written as an empty
                // "[]".
                boolean setAnyValue = false; // For list option (f.e. count_list)

                List<String> additions = new ArrayList<>();

                for (String line : newStrings) {
                    String input = line.replaceFirst("\\s++$", ""); // Remove empty spaces at the end


                    if (input.replace(" ", "").isEmpty()) { // Line is a blank line
                        writer.println(""); // Generate a blank line
                    } else { // Line is not a blank line.
                        final String[] array = input.split(":"); // Split the option in 'key:value'
                        String option = array[0]; // Get key

                        if (option.endsWith(":")) {
                            // Remove the ":" at the end
                            option = array[0].substring(0, array[0].length() - 1);
                        }

                        final String option_trimmed;

                        // Comment lines always come from the default file; comments added to the
                        // old file are not carried over.
                        if ((option_trimmed = option.trim()).startsWith("#")) {
                            writer.println(line);

                            listKeySet = false;
                            setAnyValue = false;
                        } else {
                            if (option.endsWith("_list")) { // If the option ends with _list, it is a list
                                listKeySet = false; // Reset as this is for checking if the key (e.g. count_list) has been set
                                setAnyValue = false; // Reset as this is for checking if the key (e.g. count_list) has been set

                                // Try to find a list value entry in the old file
                                for (Map.Entry<String, String> entry : map_old.entrySet()) {
                                    // The loop walks old entries in file order. It first looks for
                                    // the list key, then copies every following "-" entry, and
                                    // stops at the first entry that is neither.
                                    if (!listKeySet) { // Only true if key is currently being looked for
                                        if (entry.getKey().equals(option)) {
                                            // Only an explicit "[]" keeps a list empty. A bare
                                            // "count_list:" with no items leaves setAnyValue
                                            // false, so the default items are written again.
                                            if (entry.getValue().replace(" ", "").endsWith("[]")) {
                                                // The list is empty and has the [] behind the list key
                                                writer.println(entry.getValue());
                                                listKeySet = true;
                                                setAnyValue = true; // As the list is empty, we won't have any list values to look for
                                                break;
                                            } else {
                                                // Found the list
                                                writer.println(entry.getValue());
                                                listKeySet = true;
                                            }
                                        }
                                    } else if (entry.getKey().startsWith("-")) { // Line is a list entry
                                        writer.println(entry.getValue());
                                        setAnyValue = true;
                                    } else break; // Neither searching for key nor a value entry. -> Key not existing / set yet.
                                }

                                if (!listKeySet) { // The list wasn't found in old file
                                    writer.println(line); // Use the new line as option (key) getting the default values
                                    additions.add(line); // Mark as added
                                    listKeySet = true;
                                    setAnyValue = false; // Reset as list is new and we haven't written any value entries
                                }
                            } else {
                                if (option_trimmed.startsWith("-")) { // Found a list value
                                    // Default list entries are only written if the list key
                                    // was written without any values from the old file.
                                    if (listKeySet && !setAnyValue) {
                                        writer.println(line);
                                    }
                                } else { // Not a list or list value
                                    if (input.endsWith(":")) { // Option expects a map
                                        writer.println(line);
                                    } else {

                                        // The old line is used.
                                        // If not found, use the new line
                                        final String string_old = map_old.get(option);

                                        // The old line is written verbatim, keeping the edited
                                        // value and any trailing comment. Options that exist only
                                        // in the old file are never written, because output
                                        // follows the default file's lines.
                                        if (string_old == null) { // Option not yet found in own file
                                            writer.println(line); // Use the new string
                                            additions.add(line); // Mark as added
                                        } else {
                                            writer.println(string_old); // Use the old string as it might have been edited
                                        }
                                    }

                                    listKeySet = false; // Finished with the current list
                                    setAnyValue = false; // Finished with the current list
                                }
                            }
                        }
                    }
                }

                // Flushed and closed before reloadConfig, so the reload reads the complete file.
                writer.flush();
                writer.close();

                // This refreshes the plugin's getConfig() view from disk; this object's own maps
                // are filled afterwards by loadValues.
                plugin.reloadConfig(); // Reload to apply data

                if (!additions.isEmpty()) {
                    log(Level.INFO, "Added " + additions.size() + " new value(s) to the config file (" + fileNameWithExtension + "). More info -> /plugins/" + plugin.getName() + "/changelog.txt");
                    SpawnerPluginCore.appendChangelog(plugin, "", "--> Config file (" + fileNameWithExtension + "):");
                    for (String line : additions) {
                        SpawnerPluginCore.appendChangelog(plugin, "+ Option: " + line);
                    }
                }
            } catch (Exception ex) {
                // After any failure the error is logged and construction still goes on to
                // loadValues, which reads whatever is on disk at that point.
                if (readerOld != null) {
                    try {
                        readerOld.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (readerNew != null) {
                    try {
                        readerNew.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ex.printStackTrace();
                log(Level.INFO, "Failed to update config file. Please send error to support.");
            }
        } else { // The file does not exist yet.
            saveDefault();
        }

        loadValues();

        // Every instance stays registered for reloadAll; nothing removes it.
        instances.add(this);
    }

    public static void reloadAll() {
        instances.forEach(ConfigFile::reload);
    }

    /**
     * Get the time in seconds.
     *
     * @param option the option key
     * @param o      time with the format number-unit.
     *               e.g. '5h'
     *               (seconds if no unit is specified)
     * @param logger the logger for format warnings
     * @return the time in seconds
     */
    private static long parseTime(String option, Object o, Logger logger) {
        // Examples: "5h" gives 18000 s. "90" gives 90, since its last character is not a letter.
        // "5" gives 5, since a single character is never read as a unit. "10x" gives 10, since any
        // unknown letter means seconds.
        long time = 0;

        if (o != null) {
            if (o instanceof String) {
                String input_string = (String) o;
                Character unit_c = null;
                TimeUnit tu = null;

                if (input_string.length() > 1) {
                    unit_c = input_string.charAt(input_string.length() - 1);
                }

                if (unit_c != null) {
                    if (Character.isLetter(unit_c)) {
                        String unit_s = unit_c.toString();

                        if (unit_s.equalsIgnoreCase("m")) {
                            tu = TimeUnit.MINUTES;
                        } else if (unit_s.equalsIgnoreCase("h")) {
                            tu = TimeUnit.HOURS;
                        } else if (unit_s.equalsIgnoreCase("d")) {
                            tu = TimeUnit.DAYS;
                        } else {
                            tu = TimeUnit.SECONDS;
                        }

                        try {
                            time = Long.parseLong(input_string.substring(0, input_string.length() - 1)); // Forget the unit character
                        } catch (NumberFormatException e) {
                            logger.log(Level.WARNING, "Invalid time format detected. Using default instead. Please edit your config. Option: " + option + " Invalid: " + input_string);

                            // An invalid number falls back to 1 of the given unit, e.g. "xh" gives
                            // 1 hour, 3600 s. With seconds it falls back to 60 s.
                            if (tu != TimeUnit.SECONDS) {
                                time = 1; // Default when invalid format and unit is set
                            } else {
                                time = 60; // Default when invalid format
                            }
                        }
                    }
                }

                if (tu == null) { // No unit character found
                    tu = TimeUnit.SECONDS; // Default, when no unit is set
                    // Unit is not set. Let's see if we just got a number. If so, that should be seconds.

                    try {
                        time = Long.parseLong(input_string);
                    } catch (NumberFormatException e) {
                        logger.log(Level.WARNING, "Invalid time format detected. Using default instead. Please edit your config. Option: " + option + " Invalid: " + input_string);
                        time = 60; // Default, when invalid format
                    }
                }

                // TimeUnit.convert saturates at Long.MAX_VALUE or Long.MIN_VALUE instead of
                // overflowing.
                time = TimeUnit.SECONDS.convert(time, tu); // Time in seconds
            } else {
                try {
                    if (o instanceof Double) {
                        // Fractions are truncated: 2.9 gives 2 s.
                        time = ((Double) o).longValue(); // Time in seconds
                    } else {
                        if (o instanceof Integer) {
                            time = (int) o; // Time in seconds
                        } else {
                            time = ((Long) o); // Time in seconds
                        }
                    }
                } catch (ClassCastException ex) {
                    // Any other type, e.g. a boolean, leaves time at 0, as does a null value.
                    logger.log(Level.WARNING, "Failed to calculate time (" + option + "). THIS IS NOT A PLUGIN ISSUE. EXPECTED VALUE: NUMBER - Please configure this option correctly. Message: " + ex.getMessage());
                }
            }
        }

        return time;
    }

    private Object getObject(final String key) {
        return values.get(key.toLowerCase());
    }

    /**
     * Returns the value belonging to the specified key
     * from the file this option represents.
     *
     * @param key The key to access the value.
     * @return The value, or false if it is missing or not a boolean.
     */
    public final boolean getBoolean(final String key) {
        // A missing key returns false without a warning; only non-boolean values are logged.
        final Object o = values.get(key.toLowerCase());

        try {
            return o != null && (boolean) o;
        } catch (ClassCastException e) {
            log(Level.WARNING, "You have a YML format mistake in the config. THIS IS NOT A PLUGIN ISSUE. Expected value: Boolean (true or false) | You need to edit this setting: " + key + " Message: " + e.getMessage());
            return false;
        }
    }

    /**
     * Gets the color from the specified key.
     * The value is parsed as a hex color code, e.g. #FF0000.
     *
     * @param key The key of the option.
     * @return The color, which belongs to key.
     */
    private Color getColor(final String key) {
        try {
            // "#FF0000" gives r 255, g 0, b 0, and characters after the sixth are ignored. A
            // missing key yields getString's placeholder text, which fails to parse, so the result
            // is white.
            final String rawValue = getString(key).replace("#", "");
            final int r = Integer.valueOf(rawValue.substring(0, 2), 16); // Red
            final int g = Integer.valueOf(rawValue.substring(2, 4), 16); // Green
            final int b = Integer.valueOf(rawValue.substring(4, 6), 16); // Blue

            return Color.fromRGB(r, g, b);
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            log(Level.WARNING, "Invalid color code: " + getString(key) + " Option: " + key.toLowerCase());
            return Color.WHITE;
        }
    }

    public final double getDouble(final String key) {
        final Object o = values.get(key.toLowerCase());

        if (o == null) {
            return 0;
        }

        try {
            // Integers are widened; any other type, such as Long or String, is logged and gives 0.
            if (o instanceof Double) {
                return (double) o;
            } else {
                return (int) o;
            }
        } catch (ClassCastException e) {
            log(Level.WARNING, "You have a YML format mistake in the config. THIS IS NOT A PLUGIN ISSUE. Expected value: Double | You need to edit this setting: " + key + " Message: " + e.getMessage());
            return 0;
        }
    }

    @Nullable
    public final Double getDoubleOrNull(final String key) {
        return containsKey(key) ? getDouble(key) : null;
    }

    public final int getInt(final String key) {
        Object o = values.get(key.toLowerCase());

        if (o == null) {
            return 0;
        }

        try {
            if (o instanceof Integer) {
                return (int) o;
            } else {
                // Doubles are truncated, 2.9 gives 2; a Long or a String fails the cast and gives
                // 0.
                return ((Double) o).intValue();
            }
        } catch (ClassCastException e) {
            log(Level.WARNING, "You have a YML format mistake in the config. THIS IS NOT A PLUGIN ISSUE. Expected value: Integer (number) | You need to edit this setting: " + key);
            e.printStackTrace();
            return 0;
        }
    }

    public final List getList(final String key) {
        final List temp = lists.get(key.toLowerCase());

        // A missing list gives a new empty list on each call; adding to it stores nothing.
        if (temp != null) {
            return temp;
        } else {
            return new ArrayList<>();
        }
    }

    private long getLong(final String key) {
        Object o = values.get(key.toLowerCase());

        if (o == null) {
            return 0;
        }

        try {
            if (o instanceof Long) {
                return (long) o;
            } else {
                // Integers are widened; a Double fails the cast and gives 0.
                return ((Integer) o).longValue();
            }
        } catch (ClassCastException e) {
            log(Level.WARNING, "You have a YML format mistake in the config. THIS IS NOT A PLUGIN ISSUE. Expected value: Long | You need to edit this setting: " + key + " Message: " + e.getMessage());
            return 0;
        }
    }

    private Map getMap(final String key) {
        final Map temp = maps.get(key.toLowerCase());

        if (temp != null) {
            return temp;
        } else {
            return new HashMap<>();
        }
    }

    private Material getMaterial(final String key) {
        return materials.get(key.toLowerCase());
    }

    public final NamespacedKey getNamespacedKey(final String key) {
        return namespacedKeys.get(key.toLowerCase());
    }

    private AmountType getNumberMode(final String key) {
        return (AmountType) values.get(key.toLowerCase());
    }

    @SuppressWarnings("unchecked")
    private Set getSet(final String key) {
        final Set temp = sets.get(key.toLowerCase());

        if (temp != null) {
            return temp;
        } else {
            return new HashSet<>();
        }
    }

    public final String getString(final String key) {
        final Object o = values.get(key.toLowerCase());

        try {
            // A missing key returns the text "String <key> not found." rather than null;
            // getRawString reports absence as null.
            if (o == null) {
                return "String " + key + " not found.";
            }

            return o.toString();
        } catch (ClassCastException e) {
            log(Level.WARNING, "You have a YML format mistake in the config. THIS IS NOT A PLUGIN ISSUE. Expected value: String (word) | You need to edit this setting: " + key + " Message: " + e.getMessage());
            return null;
        }
    }

    public final List<String> getStringList(final String key) {
        final List<String> temp = lists.get(key.toLowerCase());

        if (temp != null) {
            return temp;
        } else {
            return new ArrayList<>();
        }
    }

    // Times are only available after they were stored through putOption
    public final long getTime(final String key) {
        try {
            // Times are stored without "_time", so option "spawn_time" is read as
            // getTime("spawn"). An unknown key unboxes null, which is caught and gives 0.
            return times.get(key.toLowerCase());
        } catch (NullPointerException e) {
            log(Level.WARNING, "Time does not exist: " + key);
            return 0;
        }
    }

    private void useOption(final String key, final Consumer<ConfigValue> runnable) {
        try {
            // Any error in the consumer is logged, not thrown.
            runnable.accept(new ConfigValue(key, values.get(key.toLowerCase())));
        } catch (Throwable e) {
            log(Level.WARNING, "You have a YML format mistake in your config. Issues might occur. THIS IS NOT A PLUGIN ISSUE. Option: " + key);
            e.printStackTrace();
        }
    }

    public final void runSafely(final String key, final Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            log(Level.WARNING, "You have a YML format mistake in your config. Issues might occur. THIS IS NOT A PLUGIN ISSUE. Option: " + key);
            e.printStackTrace();
        }
    }

    private boolean checkConfiguration() {
        if (checker == null) return true;
        return runChecker(checker);
    }

    private boolean runChecker(final Runnable runnable) {
        // A failing checker is logged and reported as false; reload ignores the result.
        try {
            runnable.run();
            return true;
        } catch (Throwable e) {
            log(Level.WARNING, "Failed to check configuration file for mis-configurations.");
            e.printStackTrace();
            return false;
        }
    }

    private FileConfiguration loadFile() {
        return loadOrCreate(folder, fileName);
    }

    public final FileConfiguration loadOrCreate(final String folder, final String configName) {
        File file = getFile(folder, configName);

        if (file == null) {
            // saveResource writes into the plugin's data folder, so the second lookup succeeds
            // only when folder is that folder; otherwise this throws.
            plugin.saveResource(configName, false);

            if ((file = getFile(folder, configName)) == null) {
                throw new IllegalArgumentException("Could not create file: " + configName);
            }
        }

        return YamlConfiguration.loadConfiguration(file);
    }

    @Nullable
    public static File getFile(final String folder, final String configName) {
        final File file = new File(folder, configName);

        if (!file.exists()) {
            return null;
        } else {
            return file;
        }
    }

    @Nullable
    private File getOrCreateFile() {
        File file = getFile(folder, fileName);

        if (file == null) {
            saveDefault();
            file = getFile(folder, fileName);
        }

        return file;
    }

    public final Plugin getPlugin() {
        return plugin;
    }

    @Nullable
    private SoundData getSound(final String key) {
        return sounds.get(key.toLowerCase());
    }

    /**
     * Returns the value belonging to the specified key
     * from the file this option represents.
     *
     * @param key The key to access the value.
     * @return The value as string, or null if the option is missing.
     */
    @Nullable
    public final String getStringOrNull(final String key) {
        try {
            // Unlike getString, a missing key logs a warning and returns null.
            return values.get(key.toLowerCase()).toString();
        } catch (NullPointerException e) {
            log(Level.WARNING, "Option missing: " + key);
            return null;
        } catch (ClassCastException e) {
            log(Level.WARNING, "You have a YML format mistake in the config. THIS IS NOT A PLUGIN ISSUE. Expected value: String (word) | You need to edit this setting: " + key + " Message: " + e.getMessage());
            return null;
        }
    }

    private boolean containsKey(String key) {
        return values.containsKey(key.toLowerCase());
    }

    private void putTime(final String key, final long time) {
        times.put(key.toLowerCase(), time);
    }

    // Logging with the prefix set.
    public final void log(final Level level, final String message) {
        plugin.getLogger().log(level, prefix + " " + message);
    }

    public final void playSound(final Player player, final Location location, final String key) {
        final SoundData sd = getSound(key);

        // An unknown or invalid sound key plays nothing.
        if (sd == null) {
            return;
        }

        player.playSound(location, sd.sound, sd.volume, sd.pitch);
    }

    private void playSoundFor(final Collection<Player> players, final Location location, final String key) {
        final SoundData sd = getSound(key);

        if (sd == null) {
            return;
        }

        players.forEach(p -> p.playSound(location, sd.sound, sd.volume, sd.pitch));
    }

    public void reload() {
        // A deleted file is restored from the jar and re-read, but new default options are not
        // merged in the way the constructor does.
        saveDefault();
        loadValues();

        if (checker != null) {
            runChecker(checker);
        }
    }

    private void save(final FileConfiguration fc) throws IOException {
        // This may first recreate the default file, which fc then overwrites.
        final File file = getOrCreateFile();

        if (file == null) {
            throw new FileNotFoundException("Can't save file that does not exist.");
        }

        fc.save(file);
    }

    private void saveDefault() {
        final File file = new File(folder, fileName);

        // An existing file is never overwritten. As in loadOrCreate, the file checked here is
        // created only when folder is the plugin's data folder.
        if (!file.exists()) {
            plugin.saveResource(fileName, false);
        }
    }

    @SuppressWarnings("unused")
    public static Collection<String> colorize(final Collection<String> in) {
        // A new collection is returned; the input is not changed.
        final Collection<String> out = new ArrayList<>();

        for (String s : in) {
            out.add(TextUtils.toLower(s));
        }

        return out;
    }

    public final void putList(String key, List list) {
        lists.put(key.toLowerCase(), list);
    }

    private static void addAllLowercase(Iterable<?> source, HashSet<String> list) {
        // Nulls are skipped; other elements are added as their toString in lower case.
        for (Object o : source) {
            if (o != null) {
                list.add(o.toString().toLowerCase());
            }
        }
    }

    private void putMap(String key, Map map) {
        maps.put(key.toLowerCase(), map);
    }

    private void putMaterial(final String key, final Material material) {
        materials.put(key.toLowerCase(), material);
    }

    public final void registerKeys(String... keys) {
        for (String key : keys) {
            // Lowercased because NamespacedKey accepts only lower-case keys, and so
            // getNamespacedKey lookups match.
            key = key.toLowerCase();
            namespacedKeys.put(key, new NamespacedKey(plugin, key));
        }
    }

    private void loadNumber(String key) {
        AmountType numberMode;
        // The key is used as given, unlike the other accessors, so it must already be lower case
        // to match loadValues. "25%" gives 25 PERCENTAGE, "x%" gives 5 PERCENTAGE, "10" gives 10
        // TOTAL, and a missing key gives 0 TOTAL.
        Object o = values.get(key);
        int value;

        if (o == null) {
            log(Level.WARNING, "The value '" + key + "' is not configured. Expected: Number (time)");
            value = 0;
            numberMode = AmountType.TOTAL;
        } else if (o instanceof String) {
            String s = (String) o;

            if (s.endsWith("%")) {
                try {
                    value = Integer.parseInt(s.substring(0, s.length() - 1)); // Remove the %
                } catch (NumberFormatException e) {
                    log(Level.WARNING, "Invalid number format detected. Please edit your config. This is not a plugin issue. Option: " + key);
                    value = 5;
                }

                numberMode = AmountType.PERCENTAGE;
            } else {
                // A non-numeric string without % is not caught here; its NumberFormatException
                // reaches the caller.
                value = Integer.parseInt(s);
                numberMode = AmountType.TOTAL;
            }
        } else {
            try {
                value = (int) o;
            } catch (ClassCastException e) {
                log(Level.WARNING, "Invalid number format detected. Please edit your config. This is not a plugin issue. Option: " + key + " Message: " + e.getMessage());
                value = 5;
            }

            numberMode = AmountType.TOTAL;
        }

        values.put(key, value);
        // The mode is stored next to the value under key + ".nm" and read back through
        // getNumberMode.
        values.put(key + ".nm", numberMode);
    }

    private void putSet(String key, Set set) {
        sets.put(key.toLowerCase(), set);
    }

    // Calculates the time of the option again.
    private void reprocess(String key) {
        key = key.toLowerCase();
        putOption(key, values.get(key));
    }

    public final void putOption(String key, final Object o) {
        // "spawn_time" is timed under "spawn", and every "_time" in the key is removed. The raw
        // value is then dropped from values, so getString on the _time key finds nothing.
        key = key.toLowerCase();

        // Put time
        putTime(key.replace("_time", ""), parseTime(key, o, plugin.getLogger()));

        values.remove(key);
    }

    public final void set(String key, Object o) {
        // This changes memory only; the next reload replaces it with the file's value.
        values.put(key.toLowerCase(), o);
    }

    public final void setChecker(final Runnable runnable) {
        // The checker runs at once and again on every reload.
        this.checker = runnable;
        runChecker(runnable);
    }

    @SuppressWarnings("all")
    private void sortList(List list) {
        try {
            // Sorts in place by toString, so 10 comes before 9.
            list.sort(Comparator.comparing(Object::toString));
        } catch (Exception e) {
            e.printStackTrace();
            log(Level.WARNING, "Failed to sort list.");
        }
    }

    private void saveValue(final String path, final Object o) throws IOException {
        // This writes to disk only; in-memory values change on the next loadValues.
        final FileConfiguration fc = loadFile();
        fc.set(path, o);
        save(fc);
    }

    // Load all values from the file
    private void loadValues() {
        // times, maps, materials and namespaced keys are not cleared, so a time whose option left
        // the file keeps its old value.
        values.clear();
        lists.clear();
        sets.clear();
        sounds.clear();

        final FileConfiguration fc = loadFile();

        // Deep values include section nodes as MemorySection. Those are skipped, so only leaves
        // are stored, under dotted lower-case paths.
        for (final Map.Entry<String, Object> entry : fc.getValues(true).entrySet()) {
            final Object o = entry.getValue();

            if (o instanceof MemorySection) {
                continue;
            }

            String key = entry.getKey().toLowerCase();
            final String[] array = key.split("\\.");

            if (key.endsWith("_sound") || key.startsWith("sounds.")) {
                final String value_s;

                if ((value_s = o.toString().replace(" ", "")).isEmpty()) {
                    continue;
                }

                // The format is sound[:volume[:pitch]], e.g. "entity_player_levelup:0.5:2".
                // Missing parts stay 1, and an invalid number is logged and left at 1.
                final String[] soundParts = value_s.split(":");
                final Sound sound;
                float volume = 1;
                float pitch = 1;

                try {
                    sound = Sound.valueOf(TextUtils.toUpper(soundParts[0]));
                } catch (IllegalArgumentException e) {
                    log(Level.WARNING, "Invalid sound: " + TextUtils.toUpper(value_s) + " Option: " + key);
                    continue;
                }

                // Volume
                try {
                    volume = Float.parseFloat(soundParts[1]);
                } catch (IndexOutOfBoundsException ignored) {

                } catch (NumberFormatException e) {
                    log(Level.WARNING, "Invalid sound (volume is invalid): " + TextUtils.toUpper(value_s) + " Option: " + key);
                }

                // Pitch
                try {
                    pitch = Float.parseFloat(soundParts[2]);
                } catch (IndexOutOfBoundsException ignored) {

                } catch (NumberFormatException e) {
                    log(Level.WARNING, "Invalid sound (pitch is invalid): " + TextUtils.toUpper(value_s) + " Option: " + key);
                }

                // Key without the "sounds." prefix and without a trailing "_sound"
                final String sound_key = key.substring(key.startsWith("sounds.") ? 7 : 0, key.length() - (key.endsWith("_sound") ? 6 : 0));
                // "upgrade_sound", "sounds.upgrade_sound" and "sounds.upgrade" are all stored as "upgrade".
                sounds.put(sound_key, new SoundData(sound, volume, pitch));
            } else if (key.endsWith("_time")) {
                putOption(key, o);
            } else {
                // For a nested key whose last segment has exactly one underscore, that suffix is
                // removed wherever it appears in the path. "upgrades.cost_money" becomes
                // "upgrades.cost", while "upgrades.max_level_cap" and top-level keys keep their
                // names.
                if (array.length > 1) {
                    final String latest = array[array.length - 1];

                    final String[] latestParts = latest.split("_");

                    if (latestParts.length == 2) {
                        key = key.replace("_" + latestParts[1], "");
                    }
                }

                if (o instanceof List) {
                    // Nulls are dropped, and a top-level "count_list" is stored as "count".
                    final List<Object> source = ((List<Object>) o).stream().filter(Objects::nonNull).collect(Collectors.toList());
                    key = key.replace("_list", "");
                    lists.put(key, source);
                } else if (o instanceof Set) {
                    final Set<Object> source = ((Set<Object>) o).stream().filter(Objects::nonNull).collect(Collectors.toSet());
                    key = key.replace("_list", "");
                    sets.put(key, source);
                } else {
                    values.put(key, o);
                }
            }
        }
    }
}
