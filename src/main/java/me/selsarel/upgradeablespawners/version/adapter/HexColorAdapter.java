package me.selsarel.upgradeablespawners.version.adapter;

import java.util.regex.Matcher;

import net.md_5.bungee.api.ChatColor;

/**
 * The adapter of the server versions that know hex colors (1.16 on); older ones lose the hex colors.
 */
public class HexColorAdapter implements VersionAdapter {
    private final ServerVersion version;

    public HexColorAdapter(ServerVersion version) {
        this.version = version;
    }

    @Override
    public String formatMessage(String text) {
        Matcher match = HEX_COLOR_PATTERN.matcher(text);
        StringBuilder result = new StringBuilder();
        while (match.find()) {
            String hex = match.group().substring(1, 8);
            match.appendReplacement(result, version.compareTo(ServerVersion.v1_16) >= 0 ? ChatColor.of(hex).toString() : "");
        }
        return ChatColor.translateAlternateColorCodes('&', match.appendTail(result).toString());
    }
}
