/*
 * A clickable item placed across every slot of its config bounds, using ActionMenuItem's
 * addToMenu. The id-based factories resolve the config through the menu definition and all end in
 * create. create returns null for a disabled config; otherwise it builds the item and attaches it,
 * which plays the sound and places the item.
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

public final class SimpleMenuItem extends ActionMenuItem {
  private SimpleMenuItem(
      @Nullable Predicate<InventoryClickEvent> action,
      ClickableItem itemConfig,
      @Nullable ItemStack itemStack,
      String[] placeholders,
      Callable<String[]> values,
      String placeholderList,
      Callable<List<String>> valueList) {
    super(action, itemConfig, itemStack, placeholders, values, placeholderList, valueList);
  }

  @Nullable
  public static SimpleMenuItem create(
      @NotNull Menu menu,
      @NotNull ClickableItem config,
      @Nullable ItemStack itemStack,
      @Nullable String[] placeholders,
      Callable<String[]> values,
      @Nullable String placeholderList,
      Callable<List<String>> valueList,
      @Nullable Predicate<InventoryClickEvent> action) {
    // When disabled, no item is built, no sound plays and the menu is untouched.
    if (config.isEnabled()) {
      SimpleMenuItem menuItem = new SimpleMenuItem(
          action, config, itemStack, placeholders, values, placeholderList, valueList);

      menuItem.attach(menu);
      return menuItem;
    }

    return null;
  }

  @Nullable
  public static SimpleMenuItem createWithAction(
      @NotNull Menu menu,
      @NotNull String id,
      @Nullable Predicate<InventoryClickEvent> action) {
    // No base stack or placeholders, so the item comes from the config alone with the given click
    // action.
    return createFromId(menu, id, null, null, null, null, null, action);
  }

  @Nullable
  public static SimpleMenuItem createById(
      @NotNull Menu menu,
      @NotNull String id) {
    // With no action, clicks run only the config's clickAction, and handleClick returns false when
    // that is absent too.
    return createFromId(menu, id, null, null, null, null, null, null);
  }

  @Nullable
  public static SimpleMenuItem createFromId(
      @NotNull Menu menu,
      @NotNull String id,
      @Nullable ItemStack itemStack,
      @Nullable String[] placeholders,
      Callable<String[]> values,
      @Nullable String placeholderList,
      Callable<List<String>> valueList,
      @Nullable Predicate<InventoryClickEvent> action) {
    return create(
        menu,
        menu.getDefinition().getItemConfig(id),
        itemStack,
        placeholders,
        values,
        placeholderList,
        valueList,
        action);
  }
}
