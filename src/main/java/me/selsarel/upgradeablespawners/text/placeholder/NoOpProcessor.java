package me.selsarel.upgradeablespawners.text.placeholder;

import org.bukkit.entity.Player;

/**
 * The text processor used when no placeholder plugin is present: texts stay as they are.
 */
public final class NoOpProcessor implements TextProcessor {
    @Override
    public String process(Player player, String text) {
        return text;
    }
}
