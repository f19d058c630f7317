/*
 * Binds one sub-command as its own plugin command, so it can run without the root label. The
 * constructor attaches itself as executor and tab completer of the named plugin command, and
 * throws IllegalArgumentException when the plugin declares no such command. Execution prepends the
 * label and reuses BaseCommand.executeSubCommand, while tab completion goes straight to the
 * sub-command.
 */
package me.selsarel.upgradeablespawners.core.commands;

import java.util.List;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.command.SubCommand;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommandAdapter implements CommandExecutor, TabCompleter {
	private BaseCommand commandHandler;
	private SubCommand subCommand;

	public CommandAdapter(BaseCommand commandHandler, SubCommand subCommand) throws IllegalArgumentException {
		this(commandHandler, subCommand, subCommand.getName());
	}

	public CommandAdapter(BaseCommand commandHandler, SubCommand subCommand, String name) throws IllegalArgumentException {
		this.subCommand = subCommand;
		
		PluginCommand pluginCommand = SpawnerPluginCore.getInstance().getPlugin().getCommand(name);
		if (pluginCommand == null) {
			throw new IllegalArgumentException("The adapted command " + subCommand.getName() + " does not exist.");
		} else {
			pluginCommand.setExecutor(this);
			pluginCommand.setTabCompleter(this);
		}

	}

	public final boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String commandLabel, @NotNull String[] args) {
		// Prepend the command name so the arguments match the form used by the base command.
		args = (String[])ArrayUtils.add(args, 0, command.getName());
		// Example: "/give Steve" arrives as ["Steve"] and becomes ["give","Steve"]. That counts
		// one given argument, and ["Steve"] is dispatched after removeArg0 strips the label.
		return BaseCommand.executeSubCommand(commandSender, args, this.subCommand, true);
	}

	@Nullable
	public final List<String> onTabComplete(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
		// Arguments are passed unchanged; the sender is passed as a player, or as null for the
		// console.
		return this.subCommand.autocomplete(null, commandSender instanceof Player ? (Player)commandSender : null, args);
	}
}
