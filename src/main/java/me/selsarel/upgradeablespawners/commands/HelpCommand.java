/*
 * Builds a paged help listing for the subcommands of a parent node. The constructor keeps only
 * subcommands marked visible and sorts them by name once. Each run narrows that list for the
 * calling sender, reads the page from args[0] and passes the list to sendPage. sendEntry renders
 * one SubCommand, given as its first object, through that subcommand's help message.
 */
package me.selsarel.upgradeablespawners.commands;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import me.selsarel.upgradeablespawners.core.commands.CommandNode;
import me.selsarel.upgradeablespawners.command.PagedCommand;
import me.selsarel.upgradeablespawners.command.SubCommand;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public final class HelpCommand extends PagedCommand {

    private final List<SubCommand> visibleSubCommands;
    private final boolean hasSubParent;

    public HelpCommand(CommandNode parent, Collection<SubCommand> subCommands) {
        // The message key ends in sub when the parent is itself a subcommand and in root
        // otherwise, so a top-level command uses help.root.
        super("help", true, 6, "help." + (parent instanceof SubCommand ? "sub" : "root"));
        this.hasSubParent = parent instanceof SubCommand;
        visibleSubCommands = subCommands.stream().filter(SubCommand::isVisible).collect(Collectors.toList());
        visibleSubCommands.sort(SubCommand::compareByName);
    }

    @Override
    public final boolean execute(@NotNull CommandSender commandSender, String[] args) {
        // A result of -1 means the page argument could not be used, and the command ends with
        // false.
        int page = parsePage(commandSender, args, 0);
        if (page == -1) {
            return false;
        }

        // This per-sender filter runs on every call, because the commands a sender may see can
        // differ from one sender to the next.
        List<SubCommand> cmds = SubCommand.filterVisibleCommands(commandSender, visibleSubCommands).collect(Collectors.toList());
        sendPage(commandSender, page, cmds, true, null, null);

        return true;
    }

    @Override
    public final void sendEntry(@NotNull CommandSender commandSender, Object... objects) {
        SubCommand subCommand = (SubCommand) objects[0];

        // Placeholders and values are paired by position: {parent}, {subcmd}, {fullcmd} and
        // {args}. Under a subcommand parent the parent shows as "/...", otherwise as "/" plus the
        // parent's command path.
        subCommand.getHelpMessage().send(commandSender, new String[]{
                        "{parent}",
                        "{subcmd}",
                        "{fullcmd}",
                        "{args}"
                }, new String[]{
                        hasSubParent ? "/..." : "/" + subCommand.getParent().getCommandPath(),
                        subCommand.getName(),
                        subCommand.getCollectionName(),
                subCommand.getArgumentsUsage(true)
        });
    }
}
