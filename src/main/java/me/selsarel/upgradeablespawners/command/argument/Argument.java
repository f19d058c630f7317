/*
 * Describes one command argument: its ArgumentType, a display name and whether it is required. The
 * display name appears as <name> or [name] in help text, usage strings and tab-completion
 * fallbacks. parse hands the raw input to the type. When parsing fails, parse sends the type's
 * input error, with this argument's help text, before rethrowing. Tab completion first tries the
 * overridable getCompletions, then the type's suggestions, and finally the usage form.
 */
package me.selsarel.upgradeablespawners.command.argument;

import java.util.Collections;
import java.util.List;

import me.selsarel.upgradeablespawners.command.SubCommand;
import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.api.exception.checked.CheckedSpawnerException;
import me.selsarel.upgradeablespawners.util.TextUtils;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Argument {
    private static final String REQUIRED_FORMAT = "<{0}>";
    private static final String OPTIONAL_FORMAT = "[{0}]";
    /**
     * One static instance shared by every command that uses it. Because makeOptional changes the
     * object in place, its required flag is shared as well.
     */
    public static Argument CONFIRM_ARGUMENT = (new Argument(ArgumentType.CONFIRM)).makeOptional(false);
    @NotNull
    private ArgumentType type;
    @NotNull
    private String displayName;
    private boolean required = true;

    public Argument(@NotNull ArgumentType type) {
        this(type, type.displayName);
    }

    public Argument(@NotNull ArgumentType type, @NotNull String displayName) {
        this.type = type;
        this.displayName = TextUtils.toLower(displayName);
    }

    public final String formatHelp() {
        // The brackets are dark gray and the name is yellow. The color is reset to dark gray after
        // the name so the closing bracket matches the opening one.
        return ChatColor.DARK_GRAY + (this.required ? REQUIRED_FORMAT : OPTIONAL_FORMAT).replace("{0}", ChatColor.YELLOW + this.displayName + ChatColor.DARK_GRAY);
    }

    public final String getUsage() {
        return (this.required ? REQUIRED_FORMAT : OPTIONAL_FORMAT).replace("{0}", this.displayName);
    }

    @NotNull
    public final ArgumentType getType() {
        return this.type;
    }

    @NotNull
    public final List<String> tabComplete(@NotNull SubCommand subCommand, @Nullable Player player, @NotNull String[] args, int argIndex, @NotNull String partialArg) {
        List<String> res = this.getCompletions(partialArg);
        if (res == null) {
            res = this.type.tabComplete(subCommand, player, partialArg);
        }

        // Null or empty suggestions fall back to a single entry showing the usage form, such as
        // [page], so the player still sees what is expected.
        return res != null && !res.isEmpty() ? res : Collections.singletonList((this.required ? REQUIRED_FORMAT : OPTIONAL_FORMAT).replace("{0}", this.displayName));
    }

    public final boolean isRequired() {
        return this.required;
    }

    // Always marks the argument as optional, regardless of the passed value.
    @NotNull
    public final Argument makeOptional(boolean b) {
        this.required = false;
        return this;
    }

    @Nullable
    public final Object parse(@NotNull SubCommand subCommand, @NotNull CommandSender sender, @NotNull String[] args, @NotNull String input, int index) throws CheckedSpawnerException {
        try {
            return this.parseValue(subCommand, sender instanceof Player ? (Player)sender : null, args, index, input);
        } catch (CheckedSpawnerException ex) {
            // The index passed on is zero-based; sendInputError shows it one-based.
            this.type.sendInputError(sender, index, input, this.formatHelp());
            throw ex;
        }
    }

    @Nullable
    protected List<String> getCompletions(@NotNull String query) {
        return null;
    }

    private Object parseValue(@NotNull SubCommand subCommand, @Nullable Player player, @NotNull String[] args, int index, @NotNull String input) throws CheckedSpawnerException {
        try {
            // An IllegalStateException is logged and yields null, and no error message goes to the
            // sender. Any other exception becomes a CheckedSpawnerException that parse reports.
            // Examples are a NumberFormatException from NUMBER or a NullPointerException from a
            // failed requireNonNull lookup.
            return this.type.parse(subCommand, input);
        } catch (IllegalStateException e) {
            SpawnerPluginCore.getInstance().error("Error at input parsing.", e);
        } catch (Exception e) {
            throw new CheckedSpawnerException();
        }

        return null;
    }
}
