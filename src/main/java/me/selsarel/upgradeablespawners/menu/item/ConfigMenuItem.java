/*
 * Builds an item from the GUI config looked up by id and puts it into a plain Inventory rather
 * than into menu slots. create returns null when that config is disabled. Its addToMenu does
 * nothing, so attach would only play the sound.
 */
package me.selsarel.upgradeablespawners.menu.item;

import java.util.List;
import java.util.concurrent.Callable;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.gui.config.item.MenuItem;
import me.selsarel.upgradeablespawners.menu.Menu;
import me.selsarel.upgradeablespawners.util.ItemUtils;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfigMenuItem extends BaseMenuItem {
  private ConfigMenuItem(
      @NotNull MenuItem config,
      @Nullable ItemStack itemStack,
      @Nullable String[] placeholders,
      Callable<String[]> values,
      @Nullable String placeholderList,
      Callable<List<String>> valueList) {
    // The itemStack argument is not passed on, so the config always builds the item without a base
    // stack.
    super(config, null, placeholders, values, placeholderList, valueList);
  }

  @Nullable
  private static ConfigMenuItem create(
      @NotNull Inventory inventory,
      int amount,
      @NotNull String id,
      @Nullable String[] placeholders,
      Callable<String[]> values,
      @Nullable String placeholderList,
      Callable<List<String>> valueList) {
    MenuItem itemConfig;
    SpawnerPluginCore plugin = SpawnerPluginCore.getInstance();

    // A disabled config yields null, and nothing is added to the inventory.
    if ((itemConfig = plugin.guiConfig.getGuiItem(id)).isEnabled()) {
      ConfigMenuItem menuItem = new ConfigMenuItem(itemConfig, null, placeholders, values, placeholderList, valueList);
      // The item built in the constructor is handed to ItemUtils.giveItems along with amount.
      ItemUtils.giveItems(inventory, menuItem.item, amount);

      return menuItem;
    }

    return null;
  }

  @Override
  protected final void addToMenu(@NotNull Menu menu) {
  }
}
