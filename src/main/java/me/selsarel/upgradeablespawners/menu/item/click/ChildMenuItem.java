/*
 * A temporary item drawn over a parent item that is already in the menu, then swapped back after a
 * delay. create looks up a StaticItem config by id and requires a parent at the given slot. It
 * builds the child on the parent's current ItemStack and attaches it. addToMenu covers either the
 * single slot or all of the parent's bounds, then schedules the parent's return. refresh is
 * disabled by TaskMenuItem, so the child's content stays fixed.
 */
package me.selsarel.upgradeablespawners.menu.item.click;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.gui.config.item.ClickableItem;
import me.selsarel.upgradeablespawners.core.gui.config.item.StaticItem;
import me.selsarel.upgradeablespawners.menu.Menu;

import org.bukkit.Bukkit;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChildMenuItem extends TaskMenuItem {
  private ActionMenuItem parent;

  private ChildMenuItem(
      ClickableItem config,
      @Nullable String[] placeholders,
      Callable<String[]> values,
      @Nullable String placeholderList,
      Callable<List<String>> valueList,
      int parentSlot,
      @NotNull ActionMenuItem parent) {
    // The parent's built item is the base stack, and parentSlot becomes the slot this item checks
    // before restoring.
    super(config, parent.getItem(), placeholders, values, placeholderList, valueList, parentSlot);
    this.parent = parent;
  }

  @Nullable
  public static ChildMenuItem createById(
      @NotNull Menu menu,
      @NotNull String id,
      InventoryClickEvent e) {
    // The clicked slot from the event is the parent slot. No placeholders are used.
    return create(menu, id, e.getSlot(), null, null, null, null);
  }

  @Nullable
  public static ChildMenuItem createWithPlaceholders(
      @NotNull Menu menu,
      @NotNull String id,
      InventoryClickEvent e,
      @Nullable String[] placeholders,
      Callable<String[]> values,
      @Nullable String placeholderList,
      Callable<List<String>> valueList) {
    return create(menu, id, e.getSlot(), placeholders, values, placeholderList, valueList);
  }

  @Nullable
  public static ChildMenuItem create(
      @NotNull Menu menu,
      @NotNull String id,
      int slot,
      @Nullable String[] placeholders,
      Callable<String[]> values,
      @Nullable String placeholderList,
      Callable<List<String>> valueList) {
    // The config for id must be a StaticItem; otherwise the cast throws ClassCastException.
    StaticItem unboundItemConfig = (StaticItem) menu.getDefinition().getItemConfig(id);

    if (unboundItemConfig.isEnabled()) {
      // Only reached for enabled configs. An empty slot throws NullPointerException with this
      // message instead of returning null.
      @NotNull ActionMenuItem parent = Objects.requireNonNull(menu.getItem(slot), "parent item does not exist in view");
      ChildMenuItem item = new ChildMenuItem(
          unboundItemConfig,
          placeholders,
          values,
          placeholderList,
          valueList,
          slot,
          parent);

      item.attach(menu);
      return item;
    }

    return null;
  }

  @Override
  protected final void addToMenu(@NotNull Menu menu) {
    // A parent whose type is a child covers only the clicked slot. Any other parent is covered
    // across all of its bounds.
    if (this.parent.config.type.isChild()) {
      menu.setItem(this.slot, this);
    } else {
      this.parent.config.getBounds().allMatch(slot -> {
        menu.setItem(slot.intValue(), this);
        return true;
      });
    }

    // put the parent back once the delay has passed, on the main thread
    this.task = Bukkit.getScheduler().runTaskLater(
        SpawnerPluginCore.getInstance().getPlugin(),
        () -> {
          // If another item has taken the slot since, nothing is restored and the newer item
          // stays.
          if (this.equals(menu.getItem(this.slot))) {
            // Redrawn with current values, as the menu may have changed meanwhile (e.g. its page).
            this.parent.refresh();
            menu.setItem(this.slot, this.parent);
            // The other slots of the parent's bounds that this item still covers get it back too.
            this.parent.addToMenuIf(menu, slot -> this.equals(menu.getItem(slot)));
          }
        },
        this.delaySeconds * 20L);
  }
}
