/*
 * Holds one menu item's config, its built ItemStack and the sources of its placeholder values. The
 * constructor builds the item right away through config.createItemStack, and refresh rebuilds it
 * with freshly fetched values. applyPlaceholders then runs the plugin's text processor over that
 * built item for one player. attach plays the configured sound and hands placement to the
 * subclass's addToMenu, so subclasses decide which slots the item takes.
 */
package me.selsarel.upgradeablespawners.menu.item;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.gui.config.item.MenuItem;
import me.selsarel.upgradeablespawners.menu.Menu;
import me.selsarel.upgradeablespawners.text.placeholder.TextProcessor;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseMenuItem {
  public final MenuItem config;
  @Nullable
  private ItemStack itemStack;
  @Nullable
  private final String[] placeholders;
  @Nullable
  private final String placeholderList;
  /**
   * Called again on every rebuild, so a supplier that reads live state gives current values each
   * time.
   */
  private final Callable<String[]> values;
  private final Callable<List<String>> valueList;
  @NotNull
  protected ItemStack item;

  protected BaseMenuItem(@NotNull MenuItem config,
                         @Nullable ItemStack itemStack,
                         @Nullable String[] placeholders,
                         Callable<String[]> values,
                         @Nullable String placeholderList,
                         Callable<List<String>> valueList) {
    this.config = config;
    this.itemStack = itemStack;
    // The array supplier is called only when placeholders is non-null. The list supplier is called
    // whenever valueList itself is non-null.
    this.item = config.createItemStack(
        itemStack,
        placeholders,
        (placeholders == null) ? null : parseValues(values, placeholders.length),
        placeholderList,
        (valueList == null) ? null : parseList(valueList));

    this.placeholders = placeholders;
    this.values = values;
    this.placeholderList = placeholderList;
    this.valueList = valueList;
  }

  @NotNull
  private static String[] parseValues(Callable<String[]> callable, int len) {
    try {
      return callable.call();
    } catch (Exception e) {
      SpawnerPluginCore.getInstance().error("Failed to parse placeholder array", e);
      return new String[len];
    }
  }

  @NotNull
  private static List<String> parseList(Callable<List<String>> callable) {
    try {
      return callable.call();
    } catch (Exception e) {
      SpawnerPluginCore.getInstance().error("Failed to parse placeholder list", e);
      return Collections.emptyList();
    }
  }

  @NotNull
  public final ItemStack getItem() {
    return item;
  }

  /**
   * Changes the built item in place, resolving the display name and then each lore line for the
   * given player. A later refresh replaces item and drops these changes.
   */
  public final void applyPlaceholders(Player player) {
    TextProcessor placeholderParser = SpawnerPluginCore.getInstance().getTextProcessor();
    ItemMeta itemMeta;

    (itemMeta = item.getItemMeta()).setDisplayName(placeholderParser.process(player, itemMeta.getDisplayName()));
    List<String> lore;

    if ((lore = itemMeta.getLore()) != null) {
      for (int i = 0; i < lore.size(); i++) {
        lore.set(i, placeholderParser.process(player, lore.get(i)));
      }
    }

    // When the item has no lore, this writes null back.
    itemMeta.setLore(lore);

    item.setItemMeta(itemMeta);
  }

  /**
   * Returns false and keeps the current item when neither placeholder form was given. Otherwise it
   * rebuilds from the stored base stack and returns true.
   */
  public boolean refresh() {
    if (this.placeholders == null && this.placeholderList == null) {
      return false;
    }

    this.item = this.config.createItemStack(
        this.itemStack,
        this.placeholders,
        (this.placeholders == null) ? null : parseValues(this.values, this.placeholders.length),
        this.placeholderList,
        (this.placeholderList == null) ? null : parseList(this.valueList));

    return true;
  }

  protected abstract void addToMenu(@NotNull Menu menu);

  /**
   * sounds is read by position: 0 is the Sound, 1 the volume and 2 the pitch. The sound plays
   * before the item is placed.
   */
  protected final void attach(Menu menu) {
    Player player = menu.playerData.getPlayer();

    // sounds holds the sound, volume and pitch
    if (config.sounds[0] != null) {
      player.playSound(
          player.getLocation(),
          (Sound) config.sounds[0],
          (Float) config.sounds[1],
          (Float) config.sounds[2]);
    }

    this.addToMenu(menu);
  }
}
