/*
 * Holds one configured menu item and turns it into Bukkit ItemStacks. The constructor resolves the
 * material once and builds a template stack with glow, custom model data and all item flags.
 * createItemStack then clones either that template or a caller-supplied stack, puts placeholder
 * values into the name and lore, and can expand one lore line into a list. The data map holds
 * extra per-item values read by lower-cased key, and the sounds array is played on demand.
 */
package me.selsarel.upgradeablespawners.core.gui.config.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.ranges.IntSet;
import me.selsarel.upgradeablespawners.util.ItemUtils;
import me.selsarel.upgradeablespawners.util.MaterialUtils;
import me.selsarel.upgradeablespawners.util.TextUtils;

import net.md_5.bungee.api.ChatColor;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MenuItem {

    public final String id;
    public final String name;
    public final ItemType type;
    public final List<String> lore;
    public final int amount;
    public final Object[] sounds;
    public final boolean containsPapi;
    public final boolean enchanted;
    public final @Nullable Integer modelData;
    public final @NotNull ItemStack itemStack;
    protected final boolean inheritsItemStack;
    protected final Map<String, Object> data;
    protected boolean enabled;
    @NotNull
    protected final String material;

    public MenuItem(@NotNull ItemType type, String id, @NotNull String material, @NotNull String name, @NotNull List<String> lore, boolean containsPapi, boolean enchanted, int amount, @Nullable Integer modelData, boolean enabled, @Nullable Map<String, Object> data, boolean inheritsItemStack, Object[] sounds) {
        this.type = type;
        this.inheritsItemStack = inheritsItemStack;
        this.containsPapi = containsPapi;
        this.id = id;
        this.enchanted = enchanted;
        this.amount = amount;
        this.modelData = modelData;
        this.name = name;
        this.lore = lore;
        // A null map becomes an empty map, so the getters never meet a null map.
        this.data = data == null ? Collections.emptyMap() : data;
        this.enabled = enabled;
        this.material = material;
        this.sounds = sounds;

        Material spigotMaterial;
        // Strings shorter than 30 characters are treated as material names, and longer ones are
        // passed to ItemUtils.fromMaterial. An unknown or air material disables the item and
        // leaves a stone stack with no meta applied.
        if (!inheritsItemStack && material.length() < 30 && ((spigotMaterial = MaterialUtils.findMaterial(material, true, "Invalid material: " + material)) == null || spigotMaterial.isAir())) {
            this.enabled = false;
            this.itemStack = new ItemStack(Material.STONE);
        } else {
            // When inheritsItemStack is set, the first test short-circuits and the material is
            // never looked up. A stone stack is kept because createItemStack uses the caller's
            // stack instead. Short names are resolved a second time here, and longer strings go to
            // ItemUtils.fromMaterial.
            this.itemStack = this.inheritsItemStack ? new ItemStack(Material.STONE) : (material.length() < 30 ?
                    new ItemStack(Objects.requireNonNull(MaterialUtils.findMaterial(material, true, "Invalid material: " + material), "material cant be null")) :
                    ItemUtils.fromMaterial(material));
            this.itemStack.setItemMeta(this.createMeta(this.itemStack));
        }
    }

    // Expands the placeholder line into one line per value, or replaces the placeholder with the "none" text if there are no values.
    private static void replaceLore(List<String> lore, String toReplace, @Nullable List<String> using) {
        // With no values, every lore line has the placeholder replaced by the guiConfig "none"
        // text. The list is changed in place, so it must be mutable.
        if (using == null || using.isEmpty()) {
            if (!lore.isEmpty()) {
                for (int i = 0; i < lore.size(); i++) {
                    SpawnerPluginCore core = SpawnerPluginCore.getInstance();
                    lore.set(i, StringUtils.replace(lore.get(i), toReplace, core.guiConfig.getString("none")));
                }
            }
        } else {
            for (int i = 0; i < lore.size(); i++) {
                String line = lore.get(i);
                int index = line.indexOf(toReplace);

                // Only the first line holding the placeholder is expanded. The break ends the scan
                // because the indices after i have shifted.
                if (index != -1) {
                    List<String> newLines = new ArrayList<>();
                    String space = line.substring(0, index);
                    lore.remove(i);

                    newLines.add(space + using.get(0));

                    // Later lines are padded with spaces up to the placeholder's column in the
                    // color-stripped line. So "§7Drops: %l%" with values [a, b] gives "§7Drops:
                    // a", then seven spaces before "b".
                    space = StringUtils.repeat(" ", ChatColor.stripColor(line).indexOf(toReplace));

                    for (int j = 1; j < using.size(); j++) {
                        newLines.add(space + using.get(j));
                    }

                    lore.addAll(i, newLines);
                    break;
                }
            }
        }
    }

    /**
     * Placeholders and values are paired by position through StringUtils.replaceEach. The template
     * is cloned, so repeated calls never alter the shared itemStack.
     */
    public final ItemStack createItemStack(@Nullable ItemStack toApply, @Nullable String[] placeholders, String[] values, @Nullable String loreListPlaceholder, @Nullable List<String> loreList) {
        ItemStack itemStack;
        ItemMeta meta;

        // The template path keeps the meta built in the constructor. The inherit path is taken
        // only when toApply is non-null; it clones toApply and rebuilds glow, model data and flags
        // on it.
        if (toApply == null || !this.inheritsItemStack) {
            itemStack = this.itemStack.clone();
            itemStack.setAmount(amount);
            meta = itemStack.getItemMeta();
        } else {
            itemStack = toApply.clone();
            meta = this.createMeta(itemStack);
        }

        List<String> lore;

        if (placeholders != null) {
            meta.setDisplayName(StringUtils.replaceEach(this.name, placeholders, values));
            lore = new ArrayList<>();

            for (String content : this.lore) {
                lore.add(StringUtils.replaceEach(content, placeholders, values));
            }

            meta.setLore(lore);
        } else {
            meta.setDisplayName(name);
            lore = this.lore;
        }

        if (loreListPlaceholder != null) {
            // Without placeholders, lore still points at this.lore, so it is copied before
            // replaceLore edits it in place. Otherwise the stored lore would grow on every render.
            if (placeholders == null) {
                lore = new ArrayList<>(this.lore);
            }

            replaceLore(lore, loreListPlaceholder, loreList);
        }

        meta.setLore(lore);
        itemStack.setItemMeta(meta);
        return itemStack;
    }

    public final Map<String, Object> getData() {
        return this.data;
    }

    /**
     * A missing key gives 0. A Double is returned as is, and any other value is cast to Integer.
     */
    private double getDouble(@NotNull String identifier) {
        Object obj = this.data.get(TextUtils.toLower(identifier));

        if (obj == null) {
            return 0;
        }

        if (obj instanceof Double d) {
            return d;
        }

        return (Integer) obj;
    }

    @NotNull
    private String getId() {
        return this.id;
    }

    /**
     * A missing key gives 0. A non-Integer value is cast to Double and truncated, so 2.9 becomes
     * 2.
     */
    private int getInt(String identifier) {
        Object obj = data.get(TextUtils.toLower(identifier));

        if (obj == null) {
            return 0;
        }

        if (obj instanceof Integer i) {
            return i;
        }

        return ((Double) obj).intValue();
    }

    @NotNull
    public abstract IntSet getBounds();

    /**
     * A missing key gives an empty string; other values go through toString.
     */
    private String getString(String identifier) {
        return data.getOrDefault(TextUtils.toLower(identifier), "").toString();
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * sounds holds the Sound at index 0, then volume and pitch as Float objects at indices 1 and
     * 2. A null first element means no sound is played.
     */
    public final void playSound(Player player) {
        if (sounds[0] != null) {
            player.playSound(player.getLocation(), (Sound) sounds[0], (float) sounds[1], (float) sounds[2]);
        }
    }

    private void setData(@NotNull String identifier, @NotNull Object value) {
        this.data.put(TextUtils.toLower(identifier), value);
    }

    /**
     * Adds every ItemFlag, so the tooltip hides enchantments and attributes. modelData is passed
     * to setCustomModelData even when it is null.
     */
    private ItemMeta createMeta(ItemStack itemStack) {
        ItemMeta meta = itemStack.getItemMeta();

        if (enchanted) {
            ItemUtils.addGlow(meta);
        }

        meta.setCustomModelData(modelData);
        meta.addItemFlags(ItemFlag.values());
        return meta;
    }

    private ItemStack applyMeta(ItemStack itemStack) {
        itemStack.setItemMeta(this.createMeta(itemStack));
        return itemStack;
    }
}
