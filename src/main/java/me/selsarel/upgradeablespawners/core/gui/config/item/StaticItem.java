/*
 * Concrete clickable item whose slot is tied to no range and which is never dynamic, so
 * BaseMenu.addItems skips it.
 */
package me.selsarel.upgradeablespawners.core.gui.config.item;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import me.selsarel.upgradeablespawners.core.ranges.IntSet;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StaticItem extends ClickableItem {

    /**
     * One IntSet shared by every static item, containing no numbers. Its size and counts are 0,
     * contains, allMatch and endsBefore return false, and adjust throws IllegalStateException.
     * Code that adjusts bounds must not reach a StaticItem.
     */
    private static IntSet UNBOUND_RANGE = new IntSet() {

        @Override
        public final boolean contains(int integer) {
            return false;
        }

        @Override
        public final IntSet adjust(int range, int adjustValue) {
            throw new IllegalStateException("Not supported for unbound items");
        }

        @Override
        public final boolean allMatch(@NotNull Predicate<Integer> consumer) {
            return false;
        }

        @Override
        public final int getCount(int index) {
            return 0;
        }

        @Override
        public final int size() {
            return 0;
        }

        @Override
        public final boolean endsBefore(int bounds) {
            return false;
        }
    };

    public StaticItem(@NotNull ItemType type, @NotNull String id, @NotNull String material, @NotNull String name, @NotNull List<String> lore, boolean containsPapi, boolean enchanted, int amount, @Nullable Integer modelData, boolean enabled, @Nullable Map<String, Object> data, @Nullable Predicate<InventoryClickEvent> clickAction, boolean inheritsItemStack, Object[] sounds) {
        super(type, id, material, name, lore, containsPapi, enchanted, amount, modelData, enabled, data, clickAction, inheritsItemStack, sounds);
    }

    /**
     * Every StaticItem returns this same UNBOUND_RANGE instance.
     */
    @Override
    @NotNull
    public final IntSet getBounds() {
        return UNBOUND_RANGE;
    }

    @Override
    public final boolean isDynamic() {
        return false;
    }
}
