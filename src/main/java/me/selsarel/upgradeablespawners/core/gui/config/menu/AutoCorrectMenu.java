/*
 * Ranged menu whose menuCmd is always false and which carries an autoCorrect flag for callers.
 */
package me.selsarel.upgradeablespawners.core.gui.config.menu;

import java.util.Map;
import java.util.Objects;

import me.selsarel.upgradeablespawners.core.ranges.IntSet;
import me.selsarel.upgradeablespawners.core.gui.config.item.ClickableItem;
import me.selsarel.upgradeablespawners.util.TextUtils;

import org.jetbrains.annotations.NotNull;

public final class AutoCorrectMenu extends RangedMenu {

    public final boolean autoCorrect;

    public AutoCorrectMenu(String id, Map<String, ClickableItem> items, int size, IntSet range, String title, boolean autoCorrect) {
        super(id, items, size, range, title, false);
        this.autoCorrect = autoCorrect;
    }

    /**
     * Looks up the lower-cased identifier, as BaseMenu does. When the item is absent it throws
     * NullPointerException with the identifier in the message.
     */
    @Override
    @NotNull
    public final ClickableItem getItemConfig(@NotNull String identifier) {
        return Objects.requireNonNull(this.items.get(TextUtils.toLower(identifier)), "item does not exist: " + identifier);
    }
}
