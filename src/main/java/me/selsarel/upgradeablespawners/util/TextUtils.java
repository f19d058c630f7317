/*
 * Text helpers for a spawner plugin: Roman numerals, colored progress bars, conversion of § color
 * codes to stored & form, a swear-word list, and checks on names a player types. The swear-word
 * set is shared state: it stays empty until loadSwearWords fills it from the language messages,
 * and findSwearWord and censorSwearWords read it. Name validation runs its checks in a fixed order
 * and stops at the first failure. On that failure it sends the sender one message and returns
 * false. Formatting goes through the plugin core's version info, so the core instance must exist
 * before these methods run.
 */
package me.selsarel.upgradeablespawners.util;

import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.language.LanguageMessages;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public final class TextUtils {
    /**
     * Single-character strings that findInvalidCharacter accepts in addition to letters, or
     * letters and digits.
     */
    private static final Set<String> allowedSymbols = new HashSet<>(Arrays.asList("_", "-", "%", "'", ".", "!", "?"));
    /**
     * Lower-case words with no spaces. It is refilled by each loadSwearWords call and matched only
     * against whole space-separated words.
     */
    private static final Set<String> swearWords = new HashSet<>();
    /**
     * Filled in the static block in descending value order, including the subtractive pairs, so
     * toRoman can pick the largest value not above the number.
     */
    private static final TreeMap<Integer, String> romanNumerals;

    private TextUtils() {
    }

    @NotNull
    private static String toRoman(int number) {
        Integer floor;
        // Takes the largest key not above the number, emits it, and recurses on the rest. For
        // example 14 gives floor 10, so "X" plus toRoman(4), and 4 is an exact key, giving "XIV".
        return (floor = romanNumerals.floorKey(number)) != null && number != floor ? romanNumerals.get(floor) + toRoman(number - floor) : romanNumerals.get(number);
    }

    private static String buildProgressBar(float percent, int totalBars, char symbol, ChatColor completedColor, ChatColor notCompletedColor) {
        // Percent is capped at 100 and the product is truncated. With 37.5 percent of 10 bars,
        // 3.75 becomes 3 completed and 7 not completed.
        int progressBars = (int) (totalBars * (Math.min(percent, 100.0F) / 100.0F));
        // The color code is repeated before every symbol, so each bar carries its own color.
        return Strings.repeat(completedColor + String.valueOf(symbol), progressBars) +
                Strings.repeat(notCompletedColor + String.valueOf(symbol), totalBars - progressBars);
    }

    public static void loadSwearWords(LanguageMessages messages) {
        // Clearing first makes a reload replace the old list instead of adding to it.
        swearWords.clear();
        List<String> list;
        if ((list = messages.findList("swear-words")) != null) {
            for (String s : list) {
                String word;
                // All spaces are removed, so an entry "bad word" is stored as "badword", and an
                // entry made only of spaces is skipped.
                if ((word = s.replace(" ", "")).length() == 0) //Not a word
                    continue;

                swearWords.add(word.toLowerCase(Locale.ENGLISH));
            }
        }
    }

    private static String joinWords(String[] arr) {
        if (arr.length == 0)
            return "";

        StringBuilder builder = new StringBuilder();
        // Null entries are skipped. Every kept entry is followed by a space, including the last
        // one.
        for (String s : arr) {
            if (s == null)
                continue;

            builder.append(s).append(" ");
        }

        return builder.toString();
    }

    public static String toAmpersandColors(@Nullable String name) {
        if (name == null)
            return null;

        /*
        Turns hex color sequences (§x followed by six §-prefixed digits) into {#RRGGBB},
        then turns the remaining § color codes into & codes.
         */
        int end;
        // The name is formatted first, so codes that formatMessage produces are converted too.
        // Each pass looks for the next "§x" after the position reached by the previous one.
        for (int index = (name = SpawnerPluginCore.getInstance().getVersionInfo().formatMessage(name)).indexOf("§x");
             index != -1; index = name.indexOf("§x", end)) {

            // colored
            index += 2;
            // A hex color is "§x" plus six pairs of '§' and a character, so the twelve characters
            // after "§x" are needed.
            end = index + 12;

            if (name.length() >= end) {
                boolean isTrueHexColor = true;

                char[] chars = name.toCharArray();
                // Checks each pair's '§' and the character after it. The accepted set is the full
                // color-code alphabet, not only hex digits.
                for (int i = index; i < end - 1; i += 2) {
                    if (chars[i] != '§' || "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(chars[i + 1]) == -1) {
                        isTrueHexColor = false;
                        break;
                    }
                }

                // It actually is a true hex colors
                if (isTrueHexColor) {
                    String following = name.substring(index, end);
                    // Collapses the fourteen characters into "{#" plus the six characters plus
                    // "}". replace rewrites every identical sequence in the string, not only this
                    // one.
                    name = name.replace("§x" + following, "{#" + following.replace("§", "") + "}");
                    // The 14 chars became the 9 of "{#rrggbb}", so the search goes on right after them.
                    end = index + 7;
                }
            }
        }

        char[] chars = name.toCharArray();

        // Every remaining '§' followed by a code character becomes '&' with the code lower-cased.
        // A '§' in the last position has no code and is left alone.
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == '§') {
                char after = chars[i + 1];

                if ("0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(after) >= 0) {
                    chars[i] = '&';
                    chars[i + 1] = Character.toLowerCase(after);
                }
            }
        }

        return new String(chars);
    }

    public static String joinWordsTrimmed(String[] arr) {
        if (arr.length == 0) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (String s : arr) {
            // A null entry is appended as the text "null".
            stringBuilder.append(s).append(" ");
        }


        // Drops only the final separator space.
        return stringBuilder.substring(0, stringBuilder.length() - 1);
    }

    public static String formatMessage(@Nullable String s) {
        if (s == null)
            return null;

        // Null is returned unchanged. Any other string is passed to the version-specific
        // formatter.
        return SpawnerPluginCore.getInstance().getVersionInfo().formatMessage(s);
    }

    public static String toUpper(String s) {
        // A fixed locale keeps case mapping the same whatever the server's default locale is.
        return s.toUpperCase(Locale.ENGLISH);
    }

    public static String toLower(String s) {
        return s.toLowerCase(Locale.ENGLISH);
    }

    private static boolean isLetterOrDigitOnly(String input) {
        return CharMatcher.javaLetterOrDigit().matchesAllOf(input);
    }

    private static boolean isAsciiOnly(@NotNull String input) {
        return CharMatcher.ascii().matchesAllOf(input.replace(" ", ""));
    }

    @Nullable
    private static String findInvalidCharacter(@NotNull String input, boolean allowNumbers) {
        // One leading '*' is ignored, so it is never reported.
        if (input.startsWith("*")) {
            input = input.substring(1);
        }

        // Whitespace is removed first, and the first rejected character is returned. For example
        // "Spawner#1" with numbers allowed returns "#". "Lv2" with numbers not allowed returns
        // "2".
        for (char character : input.replaceAll("\\s", "").toCharArray()) {
            if (allowNumbers ? (!CharMatcher.javaLetterOrDigit().matches(character)) : (!CharMatcher.javaLetter().matches(character))) {
                String cString = String.valueOf(character);

                if (!allowedSymbols.contains(cString)) {
                    return String.valueOf(character);
                }
            }
        }

        return null;
    }

    private static String censorSwearWords(String input) {
        StringBuilder s = new StringBuilder();

        // Each whole word found in the swear list, compared in lower case, is replaced by four
        // asterisks. The result keeps a trailing space.
        for (String check : input.split(" ")) {
            if (swearWords.contains(check.toLowerCase())) {
                s.append("****");
            } else {
                s.append(check);
            }

            s.append(" ");
        }

        return s.toString();
    }

    private static String findSwearWord(String input) {
        // Only exact words match, so "badword!" does not match "badword". The word returned is the
        // lower-cased one.
        for (String c : input.toLowerCase().split(" ")) {
            if (swearWords.contains(c)) {
                return c;
            }
        }

        return null;
    }

    private static int toRgb(Color color) {
        // Packs the color into 0xRRGGBB. For example (255, 128, 0) gives 0xFF8000, which is
        // 16744448.
        return (color.getRed() << 16) | (color.getGreen() << 8) | color.getBlue();
    }

    @NotNull
    private static List<String> decorateLines(List<String> list) {
        // Rewrites the given list in place and returns the same list, so it must be mutable.
        for (int i = 0; i < list.size(); i++) {
            String line = list.get(i);

            //noinspection deprecation
            list.set(i, " " + org.bukkit.ChatColor.DARK_GRAY + "- " +
                    org.bukkit.ChatColor.GRAY + line);
        }

        return list;
    }

    @NotNull
    private static List<String> formatAllLines(List<String> list) {
        // Formats each entry in place. The caller's list must be mutable.
        for (int i = 0; i < list.size(); i++) {
            String line = list.get(i);
            list.set(i, formatMessage(line));
        }

        return list;
    }

    /**
     * Runs the same checks as validateName, with digits always allowed and the character check
     * always applied.
     */
    private static boolean validateNameLegacy(CommandSender player, String name, boolean color, int maxLength, int sqlLength) {
        //Check color
        String nameColor;
        //noinspection deprecation
        String nameNoColor = org.bukkit.ChatColor.stripColor(
                nameColor = formatMessage(name));

        // The name counts as colored when formatting and then stripping color changes it.
        if (!color && !name.equals(nameNoColor)) {
            if (player != null) {
                var core = SpawnerPluginCore.getInstance();
                core.messages.sendToSender(player, "general.name.color");
            }

            return false;
        }

        //Check invalid characters
        int emptyName = nameNoColor.replace(" ", "").length();

        if (emptyName == 0) {
            if (player != null) {
                var core = SpawnerPluginCore.getInstance();
                core.messages.sendToSender(player, "general.name.empty");
            }

            return false;
        }

        String invalidChar = findInvalidCharacter(nameNoColor, true);

        if (invalidChar != null) {
            if (player != null) {
                var core = SpawnerPluginCore.getInstance();

                // A digit is reported with a message of its own, separate from other characters.
                if (Character.isDigit(invalidChar.charAt(0))) { //Isnumeric
                    core.messages.sendToSenderWithPlaceholder(player, "general.name.number", "{invalid}", invalidChar);
                } else {
                    core.messages.sendToSenderWithPlaceholder(player, "general.name.character", "{invalid}", invalidChar);
                }
            }

            return false;
        }

        //Check Length
        if (nameNoColor.length() > maxLength) {
            if (player != null) {
                var core = SpawnerPluginCore.getInstance();
                core.messages.sendToSenderWithPlaceholders(player, "general.name.length", new String[]{"{max}", "{input}"},
                        new String[]{String.valueOf(maxLength), String.valueOf(name.length())});
            }

            return false;
        }

        //Check sql limit
        if (toAmpersandColors(nameColor).length() > sqlLength) {
            if (player != null) {
                var core = SpawnerPluginCore.getInstance();
                core.messages.sendToSenderWithPlaceholders(player, "general.name.length", new String[]{"{max}", "{input}"},
                        new String[]{String.valueOf(maxLength), String.valueOf(name.length())});
            }

            return false;
        }

        //Check swear words
        String swearWord = findSwearWord(nameNoColor);

        if (swearWord != null) {
            if (player != null) {
                var core = SpawnerPluginCore.getInstance();
                core.messages.sendToSenderWithPlaceholder(player, "general.swear-word", "{word}", swearWord);
            }

            return false;
        }

        return true;
    }

    /**
     * It returns true if the name is valid.
     *
     * @param player The player that is trying to set the name.
     * @param name   The name to check
     * @param color  If true, the name can have colors.
     * @return Whether the name is valid or not.
     */
    private static boolean validateName(@Nullable CommandSender player, String name, boolean color, int maxLength, int sqlLength, boolean allowNumbers, boolean allowInvalidCharacters) {
        //Check color
        String nameColor;

        //noinspection deprecation
        String nameNoColor = org.bukkit.ChatColor.stripColor(
                nameColor = formatMessage(name));

        // Same color test as the legacy check: formatting and stripping must leave the raw name
        // unchanged.
        if (!color && !name.equals(nameNoColor)) {
            if (player != null) {
                var core = SpawnerPluginCore.getInstance();
                core.messages.sendToSender(player, "general.name.color");
            }

            return false;
        }

        //Check invalid characters
        int emptyName = nameNoColor.replace(" ", "").length();

        if (emptyName == 0) {
            if (player != null) {
                var core = SpawnerPluginCore.getInstance();
                core.messages.sendToSender(player, "general.name.empty");
            }

            return false;
        }

        // With allowInvalidCharacters set, the character check is skipped. allowNumbers decides
        // whether digits count as valid.
        String invalidChar = allowInvalidCharacters ? null : findInvalidCharacter(nameNoColor, allowNumbers);

        if (invalidChar != null) {
            if (player != null) {
                var core = SpawnerPluginCore.getInstance();

                if (Character.isDigit(invalidChar.charAt(0))) { //Isnumeric
                    core.messages.sendToSenderWithPlaceholder(player, "general.name.number", "{invalid}", invalidChar);
                } else {
                    core.messages.sendToSenderWithPlaceholder(player, "general.name.character", "{invalid}", invalidChar);
                }
            }

            return false;
        }

        //Check Length
        if (nameNoColor.length() > maxLength) {
            if (player != null) {
                var core = SpawnerPluginCore.getInstance();
                core.messages.sendToSenderWithPlaceholders(player, "general.name.length", new String[]{"{max}", "{input}"},
                        new String[]{String.valueOf(maxLength), String.valueOf(name.length())});
            }

            return false;
        }

        //Check sql limit
        if (toAmpersandColors(nameColor).length() > sqlLength) {
            if (player != null) {
                var core = SpawnerPluginCore.getInstance();
                core.messages.sendToSenderWithPlaceholders(player, "general.name.length", new String[]{"{max}", "{input}"},
                        new String[]{String.valueOf(maxLength), String.valueOf(name.length())});
            }

            return false;
        }

        //Check swear words
        String swearWord = findSwearWord(nameNoColor);

        if (swearWord != null) {
            if (player != null) {
                var core = SpawnerPluginCore.getInstance();
                core.messages.sendToSenderWithPlaceholder(player, "general.swear-word", "{word}", swearWord);
            }

            return false;
        }

        return true;
    }

    public static boolean isNumeric(String in) {
        // Empty input is rejected. A sign or decimal point fails, so "12" passes and "-5" does
        // not. Non-ASCII digits pass Character.isDigit.
        return !in.isEmpty() && in.chars().allMatch(Character::isDigit);
    }

    public static boolean isValid(String in) {
        // Accepts every input
        return true;
    }

    private static void addLowerCaseAll(Iterable<?> source, Collection<String> list) {
        for (Object o : source) {
            // Null elements are skipped. Every other element is added as its lower-cased toString.
            if (o == null) continue;
            list.add(o.toString().toLowerCase());
        }
    }

    private static List<String> toLowerCaseList(List<String> list) {
        for (int i = 0; i < list.size(); i++) {
            // Replaces each entry in place using the fixed English locale. The caller's list must
            // be mutable.
            list.set(i, toLower(list.get(i)));
        }

        return list;
    }

    static {
        (romanNumerals = new TreeMap()).put(1000, "M");
        // The subtractive pairs such as 900 and 4 let the greedy floorKey lookup produce "CM" and
        // "IV" instead of "DCCCC" and "IIII".
        romanNumerals.put(900, "CM");
        romanNumerals.put(500, "D");
        romanNumerals.put(400, "CD");
        romanNumerals.put(100, "C");
        romanNumerals.put(90, "XC");
        romanNumerals.put(50, "L");
        romanNumerals.put(40, "XL");
        romanNumerals.put(10, "X");
        romanNumerals.put(9, "IX");
        romanNumerals.put(5, "V");
        romanNumerals.put(4, "IV");
        romanNumerals.put(1, "I");
    }
}
