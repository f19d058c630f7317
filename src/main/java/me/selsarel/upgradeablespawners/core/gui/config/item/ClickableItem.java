/*
 * Adds an optional click predicate to a menu item and makes subclasses report whether the item is
 * dynamic. Callers combine their own click handling with the configured one through withAction.
 */
package me.selsarel.upgradeablespawners.core.gui.config.item;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ClickableItem extends MenuItem {

    @Nullable
    public final Predicate<InventoryClickEvent> clickAction;

    public ClickableItem(@NotNull ItemType type, String id, @NotNull String material, @NotNull String name, @NotNull List<String> lore, boolean containsPapi, boolean enchanted, int amount, @Nullable Integer modelData, boolean enabled, @Nullable Map<String, Object> data, @Nullable Predicate<InventoryClickEvent> clickAction, boolean inheritsItemStack, Object[] sounds) {
        super(type, id, material, name, lore, containsPapi, enchanted, amount, modelData, enabled, data, inheritsItemStack, sounds);
        this.clickAction = clickAction;
    }

    public abstract boolean isDynamic();

    /**
     * Merges a caller predicate with the configured one. A null caller predicate returns the
     * configured predicate, which may itself be null. Otherwise action.and(clickAction) runs the
     * caller first and evaluates the configured predicate only when the caller returned true.
     */
    @Nullable
    public final Predicate<InventoryClickEvent> withAction(Predicate<InventoryClickEvent> action) {
        if (action == null) {
            return this.clickAction;
        } else {
            if (this.clickAction != null) {
                return action.and(this.clickAction);
            } else {
                return action;
            }
        }
    }
}
