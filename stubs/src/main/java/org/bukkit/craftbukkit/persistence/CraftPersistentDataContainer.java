// Stand-in of the Bukkit API's server side: the in-memory PersistentDataContainer of items, block states and entities.
package org.bukkit.craftbukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class CraftPersistentDataContainer implements PersistentDataContainer, PersistentDataAdapterContext {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) {
        values.put(Objects.requireNonNull(key, "key"), Objects.requireNonNull(type.toPrimitive(Objects.requireNonNull(value, "value"), this), "primitive"));
    }

    /** True if key holds a value stored as type's primitive type. */
    @Override
    public <T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type) {
        return type.getPrimitiveType().isInstance(values.get(key));
    }

    @Override
    public <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type) {
        Object value = values.get(key);
        if (value == null) return null;
        if (!type.getPrimitiveType().isInstance(value)) {
            throw new IllegalArgumentException("The value at " + key + " is a " + value.getClass().getSimpleName() + ", not a " + type.getPrimitiveType().getSimpleName());
        }
        return type.fromPrimitive(type.getPrimitiveType().cast(value), this);
    }

    @Override
    public <T, Z> Z getOrDefault(NamespacedKey key, PersistentDataType<T, Z> type, Z defaultValue) {
        Z value = has(key, type) ? get(key, type) : null;
        return value != null ? value : defaultValue;
    }

    @Override
    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    @Override
    public PersistentDataContainer newPersistentDataContainer() {
        return new CraftPersistentDataContainer();
    }

    /** An independent copy (nested containers copied too). */
    public CraftPersistentDataContainer copy() {
        CraftPersistentDataContainer copy = new CraftPersistentDataContainer();
        values.forEach((k, v) -> copy.values.put(k, v instanceof CraftPersistentDataContainer c ? c.copy() : v));
        return copy;
    }

    /** The flat values as "namespace:key" → "I:1" / "L:1" / "S:text", for the world file. */
    public Map<String, String> save() {
        Map<String, String> out = new LinkedHashMap<>();
        // Bytes, doubles, arrays and nested containers are all written under "S:", so load gives
        // them back as strings; the server's tag storage keeps each type.
        values.forEach((k, v) -> out.put(k.toString(), (v instanceof Integer ? "I:" : v instanceof Long ? "L:" : "S:") + v));
        return out;
    }

    public void load(Map<String, Object> saved) {
        saved.forEach((k, v) -> {
            String s = String.valueOf(v), value = s.substring(2);
            String[] key = k.split(":", 2);
            values.put(new NamespacedKey(key[0], key[1]), s.startsWith("I:") ? Integer.valueOf(value) : s.startsWith("L:") ? (Object) Long.valueOf(value) : value);
        });
    }

    @Override
    public boolean equals(Object o) {
        // Array values match only when they are the same array object, because Map.equals compares
        // them by identity.
        return o instanceof CraftPersistentDataContainer c && c.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
