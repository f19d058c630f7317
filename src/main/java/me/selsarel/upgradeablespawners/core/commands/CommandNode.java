/*
 * Contract shared by the root BaseCommand and its sub-commands. It forms a tree with parent links
 * and name-based child lookup, and it supplies the message prefix, permission and display paths
 * that help and messages are built from. The root returns null from getParent and getArgument.
 */
package me.selsarel.upgradeablespawners.core.commands;

import java.util.Collection;

import me.selsarel.upgradeablespawners.command.SubCommand;
import me.selsarel.upgradeablespawners.command.argument.Argument;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommandNode {
	@NotNull
	public String getMainMessageKey();

	@Nullable
	public Argument getArgument(int index);

	@NotNull
	public String getMessagePathPrefix();

	@Nullable
	public CommandNode getParent();

	public boolean inheritsPermission();

	public String getDisplayName(@Nullable CommandSender sender);

	@NotNull
	public String getCollectionName();

	@NotNull
	public String getName();

	@NotNull
	public Collection<SubCommand> getSubCommandList();

	@Nullable
	public SubCommand getSubCommand(@NotNull String name);

	@NotNull
	public String getCommandPath();

	@Nullable
	public String getPermission();

	public void addHelpCommand();
}
