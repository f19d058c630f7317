/*
 * Runs subcommands that list items one page at a time. The constructor adds an optional numeric
 * page argument after the subclass's own arguments. parsePage turns the argument at a given
 * position into a page number. sendPage then prints a header, the slice of items for that page
 * through the subclass's sendEntry, and a footer. Header and footer come from message keys under
 * messagePrefix and share one set of placeholder values, so both show the same page numbers.
 */
package me.selsarel.upgradeablespawners.command;

import java.util.List;

import me.selsarel.upgradeablespawners.command.argument.Argument;
import me.selsarel.upgradeablespawners.command.argument.ArgumentType;
import me.selsarel.upgradeablespawners.core.api.exception.checked.CheckedSpawnerException;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PagedCommand extends SubCommand {
    /**
     * Must be positive: sendPage divides the item count by it.
     */
    private int pageSize;
    private final String messagePrefix;

    public PagedCommand(@NotNull String name, boolean supportsConsole, int pageSize, String messagePrefix, Argument...arguments) {
        super(name, supportsConsole);
        this.pageSize = pageSize;
        this.messagePrefix = messagePrefix;
        addArguments(arguments);
        // The page argument is optional, so the command also runs with no page given.
        addArguments(new Argument(ArgumentType.NUMBER, "page").makeOptional(false));
    }

    public abstract void sendEntry(@NotNull CommandSender commandSender, @NotNull Object... arguments);

    // Returns -1 if the page argument could not be parsed, otherwise a page number of at least 1.
    protected final int parsePage(@NotNull CommandSender commandSender, @NotNull String[] args, int argPos) {
        if (args.length <= argPos) return 1;

        int page;
        try {
            Integer val = (Integer) getArgumentValue(commandSender, args, argPos);
            if (val == null) return 1;

            page = val;
        } catch (CheckedSpawnerException ex) {
            return -1;
        }

        // Zero and negative numbers are raised to 1; for example, -3 gives page 1.
        return Math.max(page, 1);
    }

    protected final void sendPage(@NotNull CommandSender commandSender, int page, @NotNull List<?> items, boolean allowEmpty, @Nullable String[] placeholderParam, @NotNull String[] valuesParam, @NotNull Object... objects) {
        int maxPage;
        if (items.size() == 0) {
            page = 1;
            maxPage = 1;
        } else {
            // Ceiling division. With 23 items and a page size of 10, 23/10 is 2, and the remainder
            // 3 bumps it to 3 pages.
            maxPage = items.size() / this.pageSize;
            if (items.size() - this.pageSize * maxPage != 0) {
                ++maxPage;
            }

            // A page past the end shows the last page instead; for example, page 5 of 3 becomes
            // page 3.
            if (page > maxPage) {
                page = maxPage;
            }
        }

        String[] placeholders = {"{page}", "{pages}", "{cmd}", "{next}", "{previous}"};
        String[] values = {String.valueOf(page), String.valueOf(maxPage), this.getCollectionName(), String.valueOf(page + 1), String.valueOf(page != 1 ? page - 1 : 1)};
        // Extra placeholders are paired with valuesParam by position, so the two arrays must line
        // up. valuesParam is ignored when placeholderParam is null.
        if (placeholderParam != null) {
            placeholders = (String[]) ArrayUtils.addAll(placeholders, placeholderParam);
            values = (String[]) ArrayUtils.addAll(values, valuesParam);
        }

        this.messages.send(commandSender, this.messagePrefix + ".header", placeholders, values);
        int index = 0;
        if (page > 1) {
            // For example, page 3 with a page size of 10 starts at index 20. The loop then stops
            // at the end of the list or after pageSize entries, so the last page of 23 items shows
            // indexes 20 to 22.
            index = (page - 1) * this.pageSize;
        }

        int counter = 0;

        while(index < items.size() && counter != this.pageSize) {
            Object item = items.get(index);
            // Each item is rendered through sendEntry, with the caller's objects first and the item
            // as the last argument.
            this.sendEntry(commandSender, ArrayUtils.add(objects, item));
            ++counter;
            ++index;
        }

        this.messages.send(commandSender, this.messagePrefix + ".footer", placeholders, values);
    }
}
