/*
 * Base for items shown for a limited time in one slot. addToMenu places the item, remembers what
 * was there before, and schedules a task for after the delay. That task puts the previous item
 * back into the overlapping slots, or empties this item's bounds when there was none. The delay
 * grows with the number of lore lines. refresh always returns false, so the shown content never
 * changes while waiting.
 */
package me.selsarel.upgradeablespawners.menu.item.click;

import java.util.List;
import java.util.concurrent.Callable;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.gui.config.item.ClickableItem;
import me.selsarel.upgradeablespawners.menu.Menu;
import me.selsarel.upgradeablespawners.core.ranges.IntSet;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TaskMenuItem extends ActionMenuItem {
  protected final int slot;
  protected final int delaySeconds;
  protected BukkitTask task;

  public TaskMenuItem(ClickableItem config,
                      @Nullable ItemStack itemStack,
                      @Nullable String[] placeholders,
                      Callable<String[]> values,
                      @Nullable String placeholderList,
                      Callable<List<String>> valueList,
                      int slot) {
    // No action of its own, so clicks run only the config's clickAction.
    super(null, config, itemStack, placeholders, values, placeholderList, valueList);
    this.slot = slot;
    // the item stays longer the more lore lines it has
    this.delaySeconds = (int) (1.5 + config.lore.size() * 1.5);
  }

  /**
   * Does nothing until addToMenu has scheduled a task, and only the latest scheduled task is
   * cancelled.
   */
  public final void cancelTask() {
    if (this.task != null) {
      this.task.cancel();
    }
  }

  @Override
  public final boolean refresh() {
    return false;
  }

  @Override
  protected void addToMenu(@NotNull Menu menu) {
    // Read before this item overwrites the slot, so the task can put it back.
    @Nullable ActionMenuItem previous = menu.getItem(this.slot);

    menu.setItem(this.slot, this);
    // The scheduler counts ticks, so seconds are multiplied by 20. For example, 4 seconds give 80
    // ticks. The task runs on the main thread, as the menu's inventory is changed there.
    this.task = Bukkit.getScheduler().runTaskLater(
        SpawnerPluginCore.getInstance().getPlugin(),
        () -> {
          // Acts only while this item still occupies its slot, so a newer item placed there is
          // left alone.
          if (this.equals(menu.getItem(this.slot))) {
            if (previous != null) {
              IntSet range = this.config.getBounds();
              // previous goes back only into those of its own bounds that also lie in this item's
              // bounds. The early return skips clearing.
              previous.addToMenuIf(menu, range::contains);
              return;
            }
            // With nothing to restore, every slot in this item's bounds is emptied.
            this.fillMenu(menu);
          }
        },
        this.delaySeconds * 20L);
  }
}
