package me.selsarel.upgradeablespawners.menu;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;
import me.selsarel.upgradeablespawners.gui.menu.GuiManager;
import me.selsarel.upgradeablespawners.core.gui.config.menu.BaseMenu;
import me.selsarel.upgradeablespawners.core.gui.config.item.ItemType;
import me.selsarel.upgradeablespawners.menu.item.click.ActionMenuItem;
import me.selsarel.upgradeablespawners.menu.item.click.SimpleMenuItem;
import me.selsarel.upgradeablespawners.menu.item.click.TaskMenuItem;

import org.bukkit.Bukkit;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Constructors: {@link Menu#Menu(String, PlayerSession)}
 * {@link Menu#Menu(String, PlayerSession, PlayerSession)}
 * {@link Menu#Menu(String, PlayerSession, PlayerSession, boolean)}
 */
public abstract class Menu {
    /**
     * One thread is shared by all menus, so placeholder jobs run one at a time, in submission
     * order, off the server thread.
     */
    private static Executor asyncExecutor = Executors.newSingleThreadExecutor();
    public final PlayerSession playerData; // The player interacting with the menu.
    private PlayerSession targetData; // The player associated with this menu.
    /**
     * The same item instance may occupy several slots.
     */
    private Map<Integer, ActionMenuItem> items = new HashMap<>(); // The items in this menu, mapped by their slot.
    protected final BaseMenu definition; // This menu's definition.
    private boolean setBackItem; // Determines if the Back item is added to this menu or not.
    /**
     * Taken from the menu the player had open at construction. Null means there is nothing to go
     * back to.
     */
    private Menu parentMenu; // The parent menu of this menu. Helpful to navigate to the previous menu.
    private Inventory inventory; // The object that represents this menu.

    private MenuState guiState; // The current state of this menu. Can be OPENING, OPEN, VISITOR, or CLOSED.

    public Menu(@NotNull String id, @NotNull PlayerSession playerData) {
        this(id, playerData, playerData, true);
    }

    public Menu(@NotNull String id, @NotNull PlayerSession playerData, @NotNull PlayerSession targetData) {
        this(id, playerData, targetData, true);
    }

    // The parent menu is the menu the player has open at construction time.
    public Menu(@NotNull String id, @NotNull PlayerSession playerData, @NotNull PlayerSession targetData, boolean setBackItem) {
        this.playerData = playerData;
        this.definition = SpawnerPluginCore.getInstance().guiConfig.getMenu(id);
        this.parentMenu = playerData.getOpenMenu();
        this.setBackItem = setBackItem;
    }

    /**
     * Closes this menu.
     */
    public final void close() {
        this.playerData.getPlayer().getOpenInventory().close();
    }

    /**
     * Retrieves an item from the specified slot in this menu.
     * @param slot the slot of the item to retrieve.
     * @return the item that was found, null if nothing was found in that slot.
     */
    @Nullable
    public final ActionMenuItem getItem(int slot) {
        return this.items.get(slot);
    }

    /**
     * @return this menu's inventory
     */
    public final Inventory getInventory() {
        return this.inventory;
    }

    /**
     * @return this menu's parent
     */
    @Nullable
    private Menu getParentMenu() {
        return this.parentMenu;
    }

    private void setParentMenu(@Nullable Menu menu) {
        this.parentMenu = menu;
    }

    /**
     * @return this menu's state
     */
    @NotNull
    private MenuState getGuiState() {
        return this.guiState;
    }

    public final void setGuiState(@NotNull MenuState guiState) {
        this.guiState = guiState;
    }


    /**
     * @return by plugin defined menu properties
     */
    @NotNull
    public BaseMenu getDefinition() {
        return this.definition;
    }

    /**
     * @return the title of this menu.
     */
    @NotNull
    private String getTitle() {
        return this.definition.title;
    }

    /**
     * @return true if the menu is still in the state of opening.
     */
    private boolean isOpening() {
        return this.guiState == MenuState.OPENING;
    }

    /**
     * Handles a click in this menu's inventory. Clicks in the player's own inventory are ignored.
     */
    public final void onClick(@NotNull InventoryClickEvent e) {
        // Throws if the click has no clicked inventory. Clicks in the player's own inventory are
        // ignored.
        if (Objects.requireNonNull(e.getClickedInventory(), "clicked inventory is null").getType() == InventoryType.PLAYER) {
            return;
        }

        ActionMenuItem menuItemBase = this.getItem(e.getSlot());
        if (menuItemBase == null) {
            return;
        }

        // The item's own handler decides whether menu-level handling follows.
        if (menuItemBase.handleClick(e)) {
            this.handleClick(e, menuItemBase);
        }
    }

    public void onOpen() {}

    /**
     * Schedules opening of the inventory.
     */
    public final void scheduleOpen() {
        // Deferred through the scheduler so that opening runs on the main server thread on a later
        // tick, even when requested from a click handler.
        Bukkit.getScheduler().runTask(SpawnerPluginCore.getInstance().getPlugin(), () -> {
            this.playerData.openMenu(this);
        });
    }


    /**
     * Recreate menu.
     */
    public void refresh() {
        // Items are updated before reopening so the reopened inventory shows current contents.
        this.updateItems();
        this.scheduleOpen();
    }

    /**
     * Removes the specified slot.
     *
     * @param slot the slot to free and remove the item from.
     */
    public final void removeItem(int slot) {
        // The inventory slot is cleared only if the map held an item there. Slots never registered
        // through setItem are left alone. A removed TaskMenuItem has its task cancelled, as in
        // setItem.
        ActionMenuItem prev;
        if ((prev = this.items.remove(slot)) != null) { // remove from map
            if (prev instanceof TaskMenuItem) {
                ((TaskMenuItem) prev).cancelTask();
            }
            this.inventory.setItem(slot, null); // remove from gui
        }
    }

    /**
     * Set an item in the menu.
     *
     * @param slot           the slot index to assign the item to.
     * @param menuItemBase the item to assign.
     */
    public final void setItem(int slot, ActionMenuItem menuItemBase) {
        ActionMenuItem prev;
        // A replaced TaskMenuItem has its task cancelled so it stops acting on a slot it no longer
        // owns.
        if ((prev = this.items.put(slot, menuItemBase)) != null) {
            if (prev instanceof TaskMenuItem) {
                ((TaskMenuItem) prev).cancelTask();
            }
        }

        // Rendered at once with unresolved placeholders. The resolved version replaces it on the
        // main thread once the async job finishes.
        this.renderItem(slot, menuItemBase);
        if (menuItemBase.config.containsPapi) {
            CompletableFuture.runAsync(() -> {
                menuItemBase.applyPlaceholders(this.playerData.getPlayer());

                // Re-rendered only if the slot still holds this item, so a late result never
                // overwrites a newer item.
                Bukkit.getScheduler().runTask(SpawnerPluginCore.getInstance().getPlugin(), () -> {
                    if (menuItemBase.equals(this.items.get(slot))) {
                        this.renderItem(slot, menuItemBase);
                    }
                });
            }, asyncExecutor);
        }
    }


    /**
     * Navigates to the parent menu.
     */
    protected final void goBack() {
        // The parent instance is refreshed and reopened rather than rebuilt. With no parent, the
        // inventory is closed.
        this.navigateTo(this.parentMenu);
    }

    /**
     * Navigates to an ancestor up to a specified number of levels.
     * Closes the inventory if there is no menu to go back to.
     * @param levels the number of levels to go back.
     */
    protected final void openBackPage(int levels) {
        this.navigateTo(this.getAncestor(levels));
    }

    /**
     * @return the GUI manager
     */
    @NotNull
    protected static GuiManager getGuiConfig() {
        return SpawnerPluginCore.getInstance().guiConfig;
    }

    /**
     * Add default items like "Back" to each menu. Can be overriden.
     * <br>Call this first, menu items may overwrite default items.
     */
    protected void addDefaultItems() {
        // Definition items come first and setupContent last, so menu-specific items can overwrite
        // the defaults.
        this.definition.addItems(this);

        if (this.setBackItem) {
            SimpleMenuItem.createFromId(this, "back", null, new String[]{"{back}"}, () -> {
                // Labels the button with the parent's trimmed title, or the configured "previous"
                // text when there is no parent.
                return new String[]{this.parentMenu == null ? getGuiConfig().getString("previous") : this.parentMenu.definition.title.trim()};
            }, null, null, (e) -> {
                this.goBack();
                // Returns false so that no menu-level click handling follows the navigation.
                return false;
            });
        }

        this.setupContent();
    }

    /**
     * Called when an item is clicked in the menu.
     *
     * @param e            the inventory click event.
     * @param menuItemBase the item that was clicked.
     */
    protected void handleClick(InventoryClickEvent e, ActionMenuItem menuItemBase) {
        // REFRESH items redraw the whole menu. Any other item redraws only the clicked slot, and
        // only when its refresh returns true.
        if (menuItemBase.config.type == ItemType.REFRESH) {
            this.updateItems();
        } else if (menuItemBase.refresh()) {
            this.setItem(e.getSlot(), menuItemBase);
        }
    }

    /**
     * Update all of this menu's items.
     */
    protected void updateItems() {
        // A temporary item keeps its task, which puts the item it covers back after the delay.
        this.updateItemsOnce();
    }

    /**
     * Sets up the content of this menu. Called while the default items are added.
     */
    protected abstract void setupContent();

    /**
     * Creates the inventory of this menu and adds its items.
     */
    protected void open() {
        int size = this.definition.size;
        // The inventory must exist before addDefaultItems, because setItem renders into it. The
        // title is processed for the viewing player.
        this.inventory = Bukkit.createInventory(null, size, SpawnerPluginCore.getInstance().getTextProcessor().process(this.playerData.getPlayer(), this.definition.title));
        this.addDefaultItems(); // Add all the items that will be used in this menu.
    }

    /**
     * Update the menu, but run each item refresh code only once, no matter how many times the item is found in the menu.
     */
    private void updateItemsOnce() {
        Set<ActionMenuItem> done = new HashSet<>();

        this.items.forEach((key, item) -> {
            // setItem only replaces existing keys, so iterating the map while doing so is not a
            // structural change.
            if (done.contains(item) || item.refresh())
                this.setItem(key, item);

            done.add(item);
        });
    }

    /**
     * Navigate to an arbitrary menu.
     * @param menu the Menu to navigate to, or null to close the inventory.
     */
    private void navigateTo(Menu menu) {
        if (menu != null)
            menu.refresh();
        else
            this.playerData.getPlayer().getOpenInventory().close();
    }

    /**
     * Retrieve an ancestor of this Menu of a predetermined amount of levels above.
     * This method will return null if there are less levels than levels parameter.
     * @param levels the number of levels to go up the tree.
     * @return Menu found, null if amount levels was greater than number of levels available.
     */
    @Nullable
    private Menu getAncestor(int levels) {
        // Any levels value of 1 or less yields the parent. Levels 3 yields parent.parent.parent,
        // or null if the chain is shorter.
        if (this.parentMenu == null)
            return null;
        else if (levels == 1)
            return this.parentMenu;
        Menu ancestor = this.parentMenu;
        for (int i = 0; i < levels - 1; i++) {
            if (ancestor == null)
                return null;

            ancestor = ancestor.parentMenu;
        }

        return ancestor;
    }

    /**
     * Renders the item in its slot.
     */
    private void renderItem(int slot, ActionMenuItem menuItemBase) {
        this.inventory.setItem(slot, menuItemBase.getItem());
    }
}
