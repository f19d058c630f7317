/*
 * Menu config that adds an IntSet range to the base fields. The range is fixed at construction and
 * read through getRange.
 */
package me.selsarel.upgradeablespawners.core.gui.config.menu;

import java.util.Map;

import me.selsarel.upgradeablespawners.core.ranges.IntSet;
import me.selsarel.upgradeablespawners.core.gui.config.item.ClickableItem;

import org.jetbrains.annotations.NotNull;

public class RangedMenu extends BaseMenu {

    private final IntSet range;

    public RangedMenu(String id, Map<String, ClickableItem> items, int size, IntSet range, String title, boolean menuCmd) {
        super(id, items, size, title, menuCmd);
        this.range = range;
    }

    @NotNull
    public final IntSet getRange() {
        return this.range;
    }
}
