/*
 * A clickable GUI item that also records which inventory slots it occupies and whether it applies
 * automatically; getBounds reports the slots, isDynamic reports the auto-apply flag, and withSlots
 * derives a copy placed in other slots.
 */
package me.selsarel.upgradeablespawners.core.gui.config.item;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import me.selsarel.upgradeablespawners.core.ranges.IntSet;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfigurableItem extends ClickableItem {

    /**
     * Reported by isDynamic; withSlots reads it back through that method, so copies keep the same
     * value.
     */
    private boolean autoApply;
    private IntSet slots;

    public ConfigurableItem(@NotNull ItemType itemType, String id, @NotNull String materialString, @NotNull String name,
                            @NotNull List<String> lore, boolean containsPAPI, boolean enchanted,
                            int amount, @Nullable Integer modelData, @NotNull IntSet slots,
                            boolean enabled, boolean autoApply, @Nullable Map<String, Object> data,
                            @Nullable Predicate<InventoryClickEvent> commandAction,
                            boolean inheritsItemStack, Object[] setSound) {
        super(itemType, id, materialString, name, lore, containsPAPI, enchanted, amount, modelData, enabled, data, commandAction, inheritsItemStack, setSound);
        this.autoApply = autoApply;
        this.slots = slots;
    }

    @NotNull
    public final ConfigurableItem withSlots(@NotNull IntSet slots) {
        // Builds a new item instead of changing this one, so the original keeps its slots; an
        // empty data map is replaced by the shared Collections.emptyMap(), and a non-empty one is
        // passed on as is.
        return new ConfigurableItem(this.type, this.id, this.material, this.name, this.lore, this.containsPapi, this.enchanted, this.amount, this.modelData, slots,
                this.enabled, this.isDynamic(), this.data.isEmpty() ? Collections.emptyMap() : this.data, this.clickAction, this.inheritsItemStack, this.sounds);
    }

    @Override
    @NotNull
    public final IntSet getBounds() {
        return this.slots;
    }

    @Override
    public final boolean isDynamic() {
        return this.autoApply;
    }
}
