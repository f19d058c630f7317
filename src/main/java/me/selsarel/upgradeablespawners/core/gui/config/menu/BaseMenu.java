/*
 * Base holder for a configured menu: its size, title, id, command flag and items keyed by id. Item
 * lookups lower-case the identifier, so keys must be stored lower-case to be found.
 */
package me.selsarel.upgradeablespawners.core.gui.config.menu;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import me.selsarel.upgradeablespawners.core.gui.config.item.ClickableItem;
import me.selsarel.upgradeablespawners.menu.Menu;
import me.selsarel.upgradeablespawners.menu.item.click.SimpleMenuItem;
import me.selsarel.upgradeablespawners.util.TextUtils;

import org.jetbrains.annotations.NotNull;

public abstract class BaseMenu {

    protected final Map<String, ClickableItem> items;
    public final boolean menuCmd;
    public final int size;
    public final String title;
    public final String id;

    public BaseMenu(String identifier, Map<String, ClickableItem> items, int size, String title, boolean menuCmd) {
        this.items = items;
        this.menuCmd = menuCmd;
        this.size = size;
        this.title = title;
        this.id = identifier;
    }

    @NotNull
    public ClickableItem getItemConfig(@NotNull String identifier) {
        return Objects.requireNonNull(this.items.get(TextUtils.toLower(identifier)), "item does not exist: " + identifier);
    }

    /**
     * Returns the map's live values view, not a copy.
     */
    @NotNull
    public final Collection<? extends ClickableItem> getItems() {
        return items.values();
    }

    private boolean containsItem(@NotNull String identifier) {
        identifier = TextUtils.toLower(identifier);
        return this.items.containsKey(identifier);
    }

    /**
     * Creates a SimpleMenuItem in the given menu for each item whose isDynamic is true, passing
     * null for every optional argument.
     */
    public final void addItems(Menu menu) {
        this.items.values().stream().filter(ClickableItem::isDynamic).forEach(config ->
                SimpleMenuItem.create(menu, config, null, null, null, null, null, null));
    }
}
