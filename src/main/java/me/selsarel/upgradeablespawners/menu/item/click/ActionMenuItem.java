/*
 * Adds click handling and slot placement on top of the built item. The click predicate is fixed in
 * the constructor from the given action and the config's clickAction. The placement methods walk
 * the config's bounds: addToMenu fills every slot, addToMenuIf only the slots a predicate accepts,
 * and fillMenu removes the item in each slot.
 */
package me.selsarel.upgradeablespawners.menu.item.click;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import me.selsarel.upgradeablespawners.core.gui.config.item.ClickableItem;
import me.selsarel.upgradeablespawners.menu.item.BaseMenuItem;
import me.selsarel.upgradeablespawners.menu.Menu;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ActionMenuItem extends BaseMenuItem {
  @Nullable
  private Predicate<InventoryClickEvent> action;

  protected ActionMenuItem(
      @Nullable Predicate<InventoryClickEvent> action,
      ClickableItem itemConfig,
      @Nullable ItemStack itemStack,
      @Nullable String[] placeholders,
      Callable<String[]> values,
      @Nullable String placeholderList,
      Callable<List<String>> valueList) {
    super(itemConfig, itemStack, placeholders, values, placeholderList, valueList);
    // When both actions exist, the given one is tested first and the config one only if it passes.
    // The click counts as handled only when both return true.
    // combine the given action with the one from the item config
    this.action = (action == null)
        ? itemConfig.clickAction
        : (itemConfig.clickAction != null)
            ? action.and(itemConfig.clickAction)
            : action;
  }

  /**
   * Returns false when neither a given action nor a config action exists. Otherwise it returns the
   * predicate's result for this click.
   */
  public final boolean handleClick(InventoryClickEvent e) {
    if (this.action == null) {
      return false;
    }

    return this.action.test(e);
  }

  @Override
  protected void addToMenu(@NotNull Menu menu) {
    // allMatch is used only to visit slots. Because the lambda always returns true, the walk never
    // stops early and covers every slot in the bounds.
    this.config.getBounds().allMatch(slot -> {
      menu.setItem(slot.intValue(), this);
      return true;
    });
  }

  protected final void addToMenuIf(@NotNull Menu menu, Predicate<Integer> predicate) {
    this.config.getBounds().allMatch(slot -> {
      // Slots the predicate rejects are left as they are.
      if (predicate.test(slot)) {
        menu.setItem(slot.intValue(), this);
      }

      return true;
    });
  }

  /**
   * Empties each slot in this item's config bounds, whatever item is currently there.
   */
  protected final void fillMenu(@NotNull Menu menu) {
    this.config.getBounds().allMatch(slot -> {
      menu.removeItem(slot);
      return true;
    });
  }
}
