/*
 * Spreads a list of entries over several pages of a menu whose definition is a RangedMenu, where
 * the definition's slot range holds one page of entries. Subclasses supply the data through
 * prepareContent, getTotalItems and setPageItem, and prepareContent runs before items are drawn on
 * open, on refresh and on page-changing clicks. pageIndex is the shared state: the next and
 * previous buttons change it, and fillPage maps it to entry indices. Each redraw clears the range
 * first, so entries from an earlier page or a shorter list do not linger.
 */
package me.selsarel.upgradeablespawners.menu;

import java.util.concurrent.atomic.AtomicInteger;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.ranges.IntSet;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;
import me.selsarel.upgradeablespawners.core.gui.config.menu.BaseMenu;
import me.selsarel.upgradeablespawners.core.gui.config.menu.RangedMenu;
import me.selsarel.upgradeablespawners.menu.item.click.ChildMenuItem;
import me.selsarel.upgradeablespawners.menu.item.click.ActionMenuItem;
import me.selsarel.upgradeablespawners.menu.item.click.SimpleMenuItem;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Constructors: {@link PagedMenu#PagedMenu(String, PlayerSession)}
 * <br> {@link PagedMenu#PagedMenu(String, PlayerSession, PlayerSession)}
 */
public abstract class PagedMenu extends Menu {
    /**
     * Zero-based page number; the labels show it plus one.
     */
    private int pageIndex;

    public PagedMenu(@NotNull String id, @NotNull PlayerSession playerData) {
        this(id, playerData, playerData);
    }

    public PagedMenu(@NotNull String id, @NotNull PlayerSession playerData, @NotNull PlayerSession targetData) {
        super(id, playerData, targetData);
    }

    /**
     * @return by plugin defined menu properties
     */
    @NotNull
    private RangedMenu getTypedDefinition() {
        // Throws ClassCastException when the configured menu is not a RangedMenu.
        return (RangedMenu) this.definition;
    }

    /**
     * Prepares the content, then refreshes the menu.
     */
    @Override
    public final void refresh() {
        // Content is prepared first because super.refresh redraws through updateItems, which calls
        // fillPage and reads getTotalItems.
        this.prepareContent();
        super.refresh();
    }

    private void clearPageItems() {
        // Returning true keeps allMatch going over every slot of the range; removeItem leaves
        // slots that hold no registered item alone.
        this.getTypedDefinition().getRange().allMatch((slot) -> {
            this.removeItem(slot);
            return true;
        });

    }

    /**
     * Prepare content for this menu.
     */
    protected abstract void prepareContent();

    /**
     * @param slot within range
     * @return index of slot
     */
    private int getSlotIndex(int slot) {
        if (slot < 0) {
            return -1;
        }

        return (pageIndex + 1) * this.getTypedDefinition().getRange().getCount(slot);
    }

    /**
     * @return total items for this menu
     */
    protected abstract int getTotalItems();

    /**
     * @return current page index
     */
    private int getPageIndex() {
        return this.pageIndex;
    }

    /**
     * @return the total amount of pages.
     */
    private int getPageCount() {
        int entries = this.getTotalItems();
        int slots = this.getTypedDefinition().getRange().size();

        if (entries == 0 || slots == 0) {
            return 1;
        }

        // Ceiling division: 10 entries over 4 slots gives (10 + 3) / 4 = 3 pages. With no entries
        // or no slots the count is 1, so the labels read page 1 of 1.
        return (entries + slots - 1) / slots;
    }

    @Override
    protected final void addDefaultItems() {
        super.addDefaultItems();
        // The page is filled after the definition's items and setupContent, so entries overwrite
        // anything those placed in the range slots.
        this.fillPage();

        SimpleMenuItem.createFromId(this, "page_next", null, new String[]{"{current}", "{next}", "{pages}"}, () -> {
            int page = this.pageIndex;

            return new String[]{
                    String.valueOf(page + 1),
                    this.hasNext() ? String.valueOf(page + 2) : SpawnerPluginCore.getInstance().guiConfig.getString("none"),
                    String.valueOf(this.getPageCount())};
        }, null, null, (e) -> {
            if (this.hasNext()) {
                // Returning true lets onClick go on to handleClick, which redraws the page at the
                // new index.
                this.pageIndex++;
                return true;
            }

            // On the last page the index stays put and a failure item is shown instead; false
            // stops further click handling.
            ChildMenuItem.createById(this, "failure_page_next", e);
            return false;
        });

        SimpleMenuItem.createFromId(this, "page_previous", null, new String[]{"{current}", "{previous}", "{pages}"}, () -> {
            int page = this.pageIndex;

            // The previous page's one-based number equals pageIndex, e.g. index 2 shows current 3
            // and previous 2.
            return new String[]{String.valueOf(page + 1), page > 0 ? String.valueOf(page) : SpawnerPluginCore.getInstance().guiConfig.getString("none"), String.valueOf(this.getPageCount())};
        }, null, null, (e) -> {
            if (this.pageIndex > 0) {
                this.pageIndex--;
                return true;
            }

            ChildMenuItem.createById(this, "failure_page_previous", e);
            return false;
        });
    }

    @Override
    protected final void handleClick(InventoryClickEvent e, ActionMenuItem menuItemBase) {
        switch (menuItemBase.config.type) {
            case REFRESH:
                // Refresh items other than those with ids starting page_ send the menu back to the
                // first page.
                if (!menuItemBase.config.id.startsWith("page_")) {
                    this.pageIndex = 0;
                }

                this.refreshPage();
                break;
            case ENTRY:
                // An entry click reloads the data and redraws the current page.
                this.refreshPage();
                break;
            default:
                super.handleClick(e, menuItemBase);
        }
    }

    /**
     * @return true if next page exists
     */
    private boolean hasNext() {
        RangedMenu def = this.getTypedDefinition();
        int slots = def.getRange().size();
        int startIndex = this.pageIndex * slots;

        // With 10 entries and 4 slots, index 1 starts at 4 and 10 > 8 gives a next page; index 2
        // starts at 8 and 10 > 12 does not.
        return this.getTotalItems() > startIndex + slots;
    }

    private void refreshPage() {
        this.prepareContent();
        this.updateItems();
    }

    @Override
    protected final void updateItems() {
        // Page slots are emptied first so the base pass only re-renders fixed items, then fillPage
        // draws the current page.
        this.clearPageItems();
        super.updateItems();
        this.fillPage();
    }

    /**
     * Set a page item.
     *
     * @param slot  item slot.
     * @param index index of the entry to show in this slot.
     */
    protected abstract void setPageItem(int slot, int index);

    @Override
    protected final void open() {
        // super.open ends in addDefaultItems, which fills the page, so the data must be ready
        // before it.
        this.prepareContent();
        super.open();
    }

    /**
     * Fill the page with items.
     */
    private void fillPage() {
        this.clearPageItems();
        IntSet range = this.getTypedDefinition().getRange();
        int startIndex = this.pageIndex * range.size();
        // The lambda cannot change a local int, so an AtomicInteger carries the entry index.
        AtomicInteger index = new AtomicInteger(startIndex);
        int size = this.getTotalItems();

        range.allMatch((slot) -> {
            if (index.get() >= size) {
                // False stops allMatch: on index 2 with 10 entries over 4 slots, entries 8 and 9
                // fill two slots and the rest stay empty.
                return false;
            }

            this.setPageItem(slot, index.getAndIncrement());
            return true;
        });
    }

    @Override
    @NotNull
    public final BaseMenu getDefinition() {
        // Same object as definition, narrowed to RangedMenu.
        return this.getTypedDefinition();
    }
}
