/*
 * Defines the kinds of value a command argument can take, each an anonymous subclass held in a
 * static field that supplies parsing and tab-completion suggestions. parse turns raw text into a
 * value and signals bad input only by throwing: a number format error, an IllegalArgumentException
 * from an enum lookup, or a NullPointerException from Objects.requireNonNull when a lookup finds
 * nothing. Argument wraps those in a checked exception. sendInputError then reports the failure
 * under a message key, which defaults to general.input. followed by the display name.
 */
package me.selsarel.upgradeablespawners.command.argument;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import me.selsarel.upgradeablespawners.command.SubCommand;
import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.util.TextUtils;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ArgumentType {
    /**
     * Removes every space from the input. It gives no suggestions, so Argument falls back to its
     * usage text.
     */
    public static ArgumentType TEXT = new ArgumentType("text") {
        @Nullable
        @Override
        public final List<String> tabComplete(@NotNull SubCommand subCommand, @Nullable Player player, @NotNull String text) {
            return null;
        }

        @Override
        public final Object parse(@NotNull SubCommand subCommand, @NotNull @Nullable String text) {
            return text.replace(" ", "");
        }
    };
    /**
     * Parses a signed int; non-numeric or out-of-range text throws NumberFormatException. Its
     * explicit key matches the one the default constructor would build.
     */
    public static ArgumentType NUMBER = new ArgumentType("number", "general.input.number") {
        @Override
        public final Object parse(@NotNull SubCommand subCommand, @NotNull @Nullable String text) {
            return Integer.parseInt(text);
        }

        @Override
        @Nullable
        public final List<String> tabComplete(@NotNull SubCommand subCommand, @Nullable Player player, @NotNull String text) {
            return null;
        }
    };
    /**
     * Shares the display name number, and so the key general.input.number.
     */
    private static ArgumentType LONG = new ArgumentType("number") {
        @Override
        public final Object parse(@NotNull SubCommand subCommand, @NotNull @Nullable String text) {
            return Long.parseLong(text);
        }

        @Override
        @Nullable
        public final List<String> tabComplete(@NotNull SubCommand subCommand, @Nullable Player player, @NotNull String text) {
            return null;
        }
    };
    /**
     * Also shares the display name number and its message key.
     */
    private static ArgumentType DOUBLE = new ArgumentType("number") {
        @Override
        public final Object parse(@NotNull SubCommand subCommand, @NotNull @Nullable String text) {
            return Double.parseDouble(text);
        }

        @Override
        @Nullable
        public final List<String> tabComplete(@NotNull SubCommand subCommand, @Nullable Player player, @NotNull String text) {
            return null;
        }
    };
    /**
     * Boolean.parseBoolean never throws: true in any case gives true, and any other text gives
     * false.
     */
    private static ArgumentType BOOLEAN = new ArgumentType("boolean") {
        @Override
        public final Object parse(@NotNull SubCommand subCommand, @NotNull @Nullable String text) {
            return Boolean.parseBoolean(text);
        }

        @Override
        @Nullable
        public final List<String> tabComplete(@NotNull SubCommand subCommand, @Nullable Player player, @NotNull String text) {
            return SubCommand.suggestMatches(text, new String[]{"true", "false"});
        }
    };
    /**
     * Looks the name up in the plugin's user registry. A null result throws and is reported under
     * general.input.player.
     */
    public static ArgumentType PLAYER = new ArgumentType("player", "general.input.player") {
        @Override
        @Nullable
        public final List<String> tabComplete(@NotNull SubCommand subCommand, @Nullable Player player, @NotNull String text) {
            return SubCommand.suggestPlayerNames(text, player);
        }

        @Override
        public final Object parse(@NotNull SubCommand subCommand, @NotNull @Nullable String text) {
            return Objects.requireNonNull(SpawnerPluginCore.getInstance().getUserRegistry().findPlayerData(text, false));
        }
    };
    /**
     * Bukkit.getPlayerExact matches only a player currently online, by full name. No match throws.
     */
    public static ArgumentType OFFLINE_PLAYER = new ArgumentType("player", "general.input.offline") {
        @Override
        @Nullable
        public final List<String> tabComplete(@NotNull SubCommand subCommand, @Nullable Player player, @NotNull String text) {
            return SubCommand.suggestPlayerNames(text, player);
        }

        @Override
        public final Object parse(@NotNull SubCommand subCommand, @NotNull @Nullable String text) {
            return Objects.requireNonNull(Bukkit.getPlayerExact(text));
        }
    };
    /**
     * Suggests each EntityType constant's toString. parse upper-cases the text before valueOf, so
     * zombie resolves like ZOMBIE; an unknown name throws IllegalArgumentException.
     */
    public static ArgumentType ENTITY_TYPE = new ArgumentType("entity-type") {
        @Override
        @Nullable
        public final List<String> tabComplete(@NotNull SubCommand subCommand, @Nullable Player player, @NotNull String text) {
            return SubCommand.suggestMatches(text, Arrays.stream(EntityType.values()).map(Enum::toString).collect(Collectors.toList()));
        }

        @Override
        public final Object parse(@NotNull SubCommand subCommand, @NotNull @Nullable String text) {
            return EntityType.valueOf(TextUtils.toUpper(text));
        }
    };
    /**
     * Suggestions are only the subcommands that filterVisibleCommands keeps for this player. parse
     * resolves the text against the given subcommand, and no match throws.
     */
    public static ArgumentType COMMAND = new ArgumentType("cmd") {
        @Override
        @Nullable
        public final List<String> tabComplete(@NotNull SubCommand subCommand, @Nullable Player player, @NotNull String text) {
            return SubCommand.suggestMatches(text, SubCommand.filterVisibleCommands(player, subCommand.getSubCommandList()).map(SubCommand::getName).collect(Collectors.toList()));
        }

        @Override
        public final Object parse(@NotNull SubCommand subCommand, @NotNull @Nullable String text) {
            return Objects.requireNonNull(subCommand.getSubCommand(text));
        }
    };
    /**
     * Never fails. Any text parses: confirm in any case gives true, and anything else gives false.
     */
    public static ArgumentType CONFIRM = new ArgumentType("text") {
        @Override
        @Nullable
        public final List<String> tabComplete(@NotNull SubCommand subCommand, @Nullable Player player, @NotNull String text) {
            return SubCommand.suggestMatches(text, new String[]{"confirm"});
        }

        @Override
        public final Object parse(@NotNull SubCommand subCommand, @NotNull @Nullable String text) {
            return text.equalsIgnoreCase("confirm");
        }
    };
    /**
     * Suggests the names of the worlds Bukkit returns from getWorlds. An unknown name makes
     * getWorld return null, which throws.
     */
    private static ArgumentType WORLD = new ArgumentType("world", "general.input.world") {
        @Override
        @Nullable
        public final List<String> tabComplete(@NotNull SubCommand subCommand, @Nullable Player player, @NotNull String text) {
            return SubCommand.suggestMatches(text, Bukkit.getWorlds().stream().map(World::getName).collect(Collectors.toList()));
        }

        @Override
        public final Object parse(@NotNull SubCommand subCommand, @NotNull @Nullable String text) {
            return Objects.requireNonNull(Bukkit.getWorld(text));
        }
    };
    /**
     * Used as Argument's default display name and to build the default message key.
     */
    public final String displayName;
    @Nullable
    private String messageKey;

    public ArgumentType(String displayName) {
        this(displayName, "general.input." + displayName);
    }

    public ArgumentType(String displayName, @Nullable String messageKey) {
        this.displayName = displayName;
        this.messageKey = messageKey;
    }

    @Nullable
    public abstract List<String> tabComplete(@NotNull SubCommand subCommand, @Nullable Player player, @NotNull String text);

    /**
     * Must throw on input it cannot turn into a value; Argument turns that into the error message.
     */
    public abstract Object parse(@NotNull SubCommand subCommand, @NotNull @Nullable String text);

    public final void sendInputError(@NotNull CommandSender sender, int argIndex, String text, String expectedInput) {
        @Nullable String key = messageKey;
        if (key != null) {
            SpawnerPluginCore plugin = SpawnerPluginCore.getInstance();
            // The zero-based index is shown one-based as {pos}, so the first argument reads 1.
            // {expected} receives the formatted help from Argument.
            plugin.messages.send(sender, key, new String[]{"{pos}", "{input}", "{expected}"}, new String[]{String.valueOf(argIndex + 1), text, expectedInput});
        }
    }

    @Nullable
    private String getMessageKey() {
        return this.messageKey;
    }
}
