// Stand-in of the Bukkit API: org.bukkit.configuration.MemorySection (a tree of sections, paths joined by '.').
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String name;
    private final String fullPath;

    /** A root section. */
    protected MemorySection() {
        this.root = this;
        this.name = "";
        this.fullPath = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        this.root = parent.root;
        this.name = name;
        this.fullPath = parent.fullPath.isEmpty() ? name : parent.fullPath + "." + name;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        walk("", deep, keys, null);
        return keys;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        walk("", deep, null, values);
        return values;
    }

    private void walk(String prefix, boolean deep, Set<String> keys, Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = prefix + entry.getKey();
            if (keys != null) keys.add(key);
            if (values != null) values.put(key, entry.getValue());
            if (deep && entry.getValue() instanceof MemorySection section) section.walk(key + ".", true, keys, values);
        }
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public String getCurrentPath() {
        return fullPath;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object get(String path) {
        if (path.isEmpty()) return this;
        // The separator here is always '.', while Bukkit reads it from the root's options, where
        // it can be changed.
        int dot = path.indexOf('.');
        Object value = map.get(dot < 0 ? path : path.substring(0, dot));
        if (dot >= 0) value = value instanceof ConfigurationSection section ? section.get(path.substring(dot + 1)) : null;
        if (value == null && root instanceof FileConfiguration file && file.getDefaults() != null && file.getDefaults() != root) {
            return file.getDefaults().get(fullPath.isEmpty() ? path : fullPath + "." + path);
        }
        return value;
    }

    /** Stores value at path, creating the sections on the way; null removes; a map or section becomes a new section. */
    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            Object child = map.get(key);
            if (!(child instanceof MemorySection)) {
                if (value == null) return;
                child = createSection(key);
            }
            ((MemorySection) child).set(path.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof Map<?, ?> values) {
            createSection(path, values);
        } else if (value instanceof ConfigurationSection section) {
            createSection(path, section.getValues(false));
        } else {
            map.put(path, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            Object child = map.get(key);
            if (!(child instanceof MemorySection)) child = createSection(key);
            return ((MemorySection) child).createSection(path.substring(dot + 1));
        }
        MemorySection section = new MemorySection(this, path);
        map.put(path, section);
        return section;
    }

    /** A new section at path holding the map's entries (keys may be dotted paths, nested maps become sections). */
    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> entry : values.entrySet()) section.set(String.valueOf(entry.getKey()), entry.getValue());
        return section;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value != null && !(value instanceof ConfigurationSection) ? value.toString() : def;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    @Override
    public double getDouble(String path) {
        return get(path) instanceof Number number ? number.doubleValue() : 0;
    }

    @Override
    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    /** The list's scalar entries as strings; empty if there is no list. */
    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) result.add(o.toString());
            }
        }
        return result;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public String toString() {
        // Bukkit's text also names the root's class after the path; this stub gives the path only.
        return getClass().getSimpleName() + "[path='" + fullPath + "']";
    }
}
