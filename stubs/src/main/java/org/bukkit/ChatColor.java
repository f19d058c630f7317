// Stand-in of the Bukkit API: org.bukkit.ChatColor (§ colour and format codes).
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
    DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
    MAGIC('k', true), BOLD('l', true), STRIKETHROUGH('m', true), UNDERLINE('n', true), ITALIC('o', true), RESET('r');

    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern STRIP_COLOR_PATTERN = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-ORX]");

    private final char code;
    private final boolean format;
    private final String string;

    ChatColor(char code) {
        this(code, false);
    }

    ChatColor(char code, boolean format) {
        this.code = code;
        this.format = format;
        this.string = new String(new char[]{COLOR_CHAR, code});
    }

    private boolean isColor() {
        return !format && this != RESET;
    }

    @Override
    public String toString() {
        return string;
    }

    public static ChatColor getByChar(char code) {
        for (ChatColor color : values()) {
            // Bukkit looks the character up as given, so an upper-case code such as 'A' gives null
            // there; this stub lower-cases it first, so 'A' becomes 'a' and returns GREEN.
            if (color.code == Character.toLowerCase(code)) return color;
        }
        return null;
    }

    /** The text without any § code. */
    public static String stripColor(String input) {
        return input == null ? null : STRIP_COLOR_PATTERN.matcher(input).replaceAll("");
    }

    /** The codes in effect at the end of input: the last colour (or reset) and the formats after it; hex colours (§x§r§r§g§g§b§b) kept whole. */
    public static String getLastColors(String input) {
        StringBuilder result = new StringBuilder();
        for (int index = input.length() - 1; index > 0; index--) {
            if (input.charAt(index - 1) != COLOR_CHAR) continue;
            if (index >= 13 && isHex(input, index - 13)) {
                result.insert(0, input, index - 13, index + 1);
                break;
            }
            ChatColor color = getByChar(input.charAt(index));
            if (color != null) {
                result.insert(0, color);
                if (color.isColor() || color == RESET) break;
            }
        }
        return result.toString();
    }

    private static boolean isHex(String s, int start) {
        if (s.charAt(start) != COLOR_CHAR || Character.toLowerCase(s.charAt(start + 1)) != 'x') return false;
        for (int i = start + 2; i < start + 14; i += 2) {
            if (s.charAt(i) != COLOR_CHAR || Character.digit(s.charAt(i + 1), 16) < 0) return false;
        }
        return true;
    }
}
