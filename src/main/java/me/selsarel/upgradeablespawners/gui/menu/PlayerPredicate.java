/*
 * Single check on a player; CommandHolder builds on it.
 */
package me.selsarel.upgradeablespawners.gui.menu;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public interface PlayerPredicate {

    boolean test(@NotNull Player player);
}
