/*
 * A clickable item pinned to one slot chosen by the caller instead of the config bounds.
 * createById resolves the config from the menu definition and passes it to create. create returns
 * null for a disabled config; otherwise it builds the item and attaches it. addToMenu then sets
 * only that one slot.
 */
package me.selsarel.upgradeablespawners.menu.item.click;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import me.selsarel.upgradeablespawners.core.gui.config.item.ClickableItem;
import me.selsarel.upgradeablespawners.menu.Menu;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SlotMenuItem extends ActionMenuItem {
  /**
   * Set once in the constructor and used only by addToMenu.
   */
  private int slot;

  private SlotMenuItem(
      @Nullable Predicate<InventoryClickEvent> action,
      ClickableItem itemConfig,
      @Nullable ItemStack itemStack,
      String[] placeholders,
      Callable<String[]> values,
      String placeholderList,
      Callable<List<String>> valueList,
      int slot) {
    super(action, itemConfig, itemStack, placeholders, values, placeholderList, valueList);

    this.slot = slot;
  }

  @Nullable
  private static SlotMenuItem create(
      @NotNull Menu menu,
      @NotNull ClickableItem itemConfig,
      int slot,
      @Nullable ItemStack itemStack,
      @Nullable String[] placeholders,
      Callable<String[]> values,
      @Nullable String placeholderList,
      Callable<List<String>> valueList,
      @Nullable Predicate<InventoryClickEvent> action) {
    // When disabled, null is returned before anything is built or placed.
    if (itemConfig.isEnabled()) {
      SlotMenuItem item = new SlotMenuItem(
          action,
          itemConfig,
          itemStack,
          placeholders,
          values,
          placeholderList,
          valueList,
          slot);

      item.attach(menu);
      return item;
    }

    return null;
  }

  @Nullable
  public static SlotMenuItem createById(
      @NotNull Menu menu,
      @NotNull String id,
      int slot,
      @Nullable ItemStack itemStack,
      @Nullable String[] placeholders,
      Callable<String[]> values,
      @Nullable String placeholderList,
      Callable<List<String>> valueList,
      @Nullable Predicate<InventoryClickEvent> action) {
    return create(menu, menu.getDefinition().getItemConfig(id), slot, itemStack, placeholders, values, placeholderList, valueList, action);
  }

  @Override
  protected final void addToMenu(@NotNull Menu menu) {
    // The config bounds are ignored here, so only this.slot changes.
    menu.setItem(this.slot, this);
  }
}
