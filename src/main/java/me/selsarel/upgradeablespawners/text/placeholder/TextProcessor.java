package me.selsarel.upgradeablespawners.text.placeholder;

import org.bukkit.entity.Player;

/**
 * Fills third-party placeholders into a text for a player.
 */
public interface TextProcessor {
    String process(Player player, String text);
}
