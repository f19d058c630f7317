// Stand-in of the Bukkit API: org.bukkit.configuration.file.YamlConfiguration (YAML through SnakeYAML).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private static final Logger LOGGER = Logger.getLogger("YamlConfiguration");

    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        dump.setWidth(Integer.MAX_VALUE);
        LoaderOptions load = new LoaderOptions();
        load.setMaxAliasesForCollections(Integer.MAX_VALUE);
        return new Yaml(new SafeConstructor(load), new Representer(dump), dump, load);
    }

    @Override
    public String saveToString() {
        StringBuilder sb = new StringBuilder();
        String header = options().header();
        if (header != null && !header.isEmpty()) {
            for (String line : header.split("\r?\n", -1)) sb.append(line.isEmpty() ? "#" : "# " + line).append('\n');
            sb.append('\n');
        }
        Map<String, Object> tree = toMaps(this);
        if (!tree.isEmpty()) sb.append(yaml().dump(tree));
        return sb.toString();
    }

    private static Map<String, Object> toMaps(MemorySection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : section.getValues(false).entrySet()) {
            Object value = entry.getValue();
            out.put(entry.getKey(), value instanceof MemorySection child ? toMaps(child) : copyLists(value));
        }
        return out;
    }

    // Lists shared by several paths are written out in full at each one, not as YAML anchors.
    private static Object copyLists(Object value) {
        return value instanceof List<?> list ? list.stream().map(YamlConfiguration::copyLists).collect(Collectors.toList()) : value;
    }

    /** Replaces the contents with the YAML text's mappings. */
    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object tree;
        try {
            tree = yaml().load(contents);
        } catch (RuntimeException e) {
            throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e);
        }
        if (tree != null && !(tree instanceof Map)) throw new InvalidConfigurationException("Top level is not a map", null);
        // Comments in the text, the header among them, are dropped and options().header() is left
        // as it was; Bukkit reads the header back into the options.
        map.clear();
        if (tree != null) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) tree).entrySet()) {
                Object value = entry.getValue();
                String key = String.valueOf(entry.getKey());
                if (value instanceof Map<?, ?> child) createSection(key, child);
                else if (value != null) map.put(key, value);
            }
        }
    }

    /** The file's configuration; empty (error logged) if it is missing or not valid YAML. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            // A missing file is logged too, because Files.readString throws NoSuchFileException;
            // Bukkit returns the empty configuration for a missing file without logging.
            LOGGER.log(Level.SEVERE, "Cannot load " + file + ": " + e);
        }
        return config;
    }

    /** The reader's configuration; empty (error logged) if it is not valid YAML. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            LOGGER.log(Level.SEVERE, "Cannot load configuration from stream: " + e);
        }
        return config;
    }
}
