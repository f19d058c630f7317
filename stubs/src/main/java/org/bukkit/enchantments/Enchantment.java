// Stand-in of the Bukkit API: org.bukkit.enchantments.Enchantment (the common vanilla enchantments, old Bukkit field names).
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public class Enchantment implements Keyed {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();

    public static final Enchantment PROTECTION_ENVIRONMENTAL = new Enchantment("protection", "PROTECTION_ENVIRONMENTAL", 4);
    public static final Enchantment DAMAGE_ALL = new Enchantment("sharpness", "DAMAGE_ALL", 5);
    public static final Enchantment KNOCKBACK = new Enchantment("knockback", "KNOCKBACK", 2);
    public static final Enchantment FIRE_ASPECT = new Enchantment("fire_aspect", "FIRE_ASPECT", 2);
    public static final Enchantment LOOT_BONUS_MOBS = new Enchantment("looting", "LOOT_BONUS_MOBS", 3);
    public static final Enchantment DIG_SPEED = new Enchantment("efficiency", "DIG_SPEED", 5);
    public static final Enchantment SILK_TOUCH = new Enchantment("silk_touch", "SILK_TOUCH", 1);
    public static final Enchantment DURABILITY = new Enchantment("unbreaking", "DURABILITY", 3);
    public static final Enchantment LOOT_BONUS_BLOCKS = new Enchantment("fortune", "LOOT_BONUS_BLOCKS", 3);
    public static final Enchantment ARROW_DAMAGE = new Enchantment("power", "ARROW_DAMAGE", 5);
    public static final Enchantment ARROW_INFINITE = new Enchantment("infinity", "ARROW_INFINITE", 1);
    public static final Enchantment LUCK = new Enchantment("luck_of_the_sea", "LUCK", 3);
    public static final Enchantment MENDING = new Enchantment("mending", "MENDING", 1);

    private final NamespacedKey key;
    private final String name;
    private final int maxLevel;

    private Enchantment(String key, String name, int maxLevel) {
        this.key = NamespacedKey.minecraft(key);
        this.name = name;
        this.maxLevel = maxLevel;
        BY_KEY.put(this.key, this);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /**
     * Only the thirteen constants above are registered, so any other vanilla key gives null in
     * this stub, while Bukkit resolves every vanilla enchantment.
     */
    public static Enchantment getByKey(NamespacedKey key) {
        return BY_KEY.get(key);
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + ", " + name + "]";
    }
}
