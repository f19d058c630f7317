/*
 * Concrete menu config that adds nothing to BaseMenu's fields and lookups.
 */
package me.selsarel.upgradeablespawners.core.gui.config.menu;

import java.util.Map;

import me.selsarel.upgradeablespawners.core.gui.config.item.ClickableItem;

public final class SimpleMenu extends BaseMenu {

    public SimpleMenu(String id, Map<String, ClickableItem> items, int size, String title, boolean menuCmd) {
        super(id, items, size, title, menuCmd);
    }
}
