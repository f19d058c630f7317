/*
 * Root of a command tree for a Bukkit plugin. A subclass fills in its sub-commands in
 * registerCommands; construction then adds a help node, locks the tree, initializes every node,
 * and wires itself as executor and tab completer of its plugin command. Each alias read from the
 * configuration is registered into the server's command map as a separate instance built by
 * createAliasCommand, and the alias constructor lets that instance share the primary's sub-command
 * map. Input flows from onCommand, or from execute for map-registered instances, to
 * executeSubCommand, which checks permission, sender type and argument count before dispatching;
 * tab completion uses the same lookup in completeArgs.
 */
package me.selsarel.upgradeablespawners.core.commands;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.command.SubCommand;
import me.selsarel.upgradeablespawners.command.argument.Argument;
import me.selsarel.upgradeablespawners.command.argument.ArgumentType;
import me.selsarel.upgradeablespawners.commands.HelpCommand;
import me.selsarel.upgradeablespawners.config.MenuEntry;
import me.selsarel.upgradeablespawners.language.LanguageMessages;
import me.selsarel.upgradeablespawners.util.TextUtils;
import me.selsarel.upgradeablespawners.version.adapter.VersionAdapter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.PluginIdentifiableCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseCommand extends Command implements CommandNode, CommandExecutor, PluginIdentifiableCommand, TabCompleter {
	/**
	 * Holds only primary instances that reach the end of the full constructor; alias instances
	 * return early and are never added.
	 */
	private static final Set<BaseCommand> registeredCommands = new HashSet<>();
	private LanguageMessages messages;
	private Map<String, MenuEntry> menuEntries;
	private final List<String> aliases;
	private final String name;
	private final JavaPlugin plugin;
	private final String displayName;
	private final String permissionNode;
	private final String messagePathPrefix;
	/**
	 * Set once the tree is built; after that addSubCommands throws, so sub-commands can only be
	 * added during construction.
	 */
	private boolean initialized;
	private Map<String, SubCommand> subCommands;
	private SubCommand menuCommand;

	/**
	 * Builds an alias instance: it skips all registration and reuses the given sub-command map and
	 * menu command, so its lookups match the primary command.
	 */
	public BaseCommand(JavaPlugin plugin, String name, String displayName, @Nullable String permissionPrefix, @Nullable String messagePath, Map<String, SubCommand> commands, @Nullable SubCommand menuCommand) {
		this(plugin, name, displayName, permissionPrefix, messagePath, true);
		this.subCommands = commands;
		this.menuCommand = menuCommand;
	}

	public BaseCommand(JavaPlugin plugin, String name, String displayName, @Nullable String permissionPrefix, @Nullable String messagePath) {
		this(plugin, name, displayName, permissionPrefix, messagePath, false);
	}

	private BaseCommand(JavaPlugin plugin, String name, String displayName, @Nullable String permissionPrefix, @Nullable String messagePath, boolean isAlias) {
		super(TextUtils.toLower(name));
		SpawnerPluginCore spawnerCore = SpawnerPluginCore.getInstance();
		messages = spawnerCore.messages;
		menuEntries = new HashMap<>();
		initialized = false;
		subCommands = new HashMap<>();
		menuCommand = null;
		this.plugin = plugin;
		// Example: messagePath "cmd" gives "cmd.", and null gives an empty prefix.
		this.messagePathPrefix = messagePath == null ? "" : messagePath + ".";
		this.name = TextUtils.toLower(name);
		this.displayName = displayName;
		// Uses the name as passed, not lowercased; e.g. a null prefix with name "Spawn" gives
		// "Spawn.command", and prefix "us" gives "us.command".
		this.permissionNode = (permissionPrefix == null ? name : permissionPrefix) + ".command";
		
		if (isAlias) {
			this.aliases = Collections.emptyList();
			return;
		}
		
		// Runs the subclass hook while this constructor is still executing, so subclass field
		// initializers have not run yet; the hook must add its sub-commands before initialized is
		// set.
		this.registerCommands();
		// The help node is added after registerCommands so it receives the complete sub-command
		// list.
		this.addHelpCommand();
		this.initialized = true;
		// Initializes every node depth-first, only after the tree is locked.
		this.addSubCommandTree(this);
		List<String> aliases = SpawnerPluginCore.getInstance().getConfiguration().getStringList("command.alias." + name);
		this.aliases = aliases != null ? aliases : Collections.emptyList();

		// Lowercases the configured aliases in place and then drops any alias equal to the
		// command's own name, so the main label is not also treated as an alias.
		for(int i = 0; i < this.aliases.size(); ++i) {
			this.aliases.set(i, this.aliases.get(i).toLowerCase());
		}
		
		this.aliases.removeIf((alias) -> {
			return alias.equalsIgnoreCase(name.toLowerCase());
		});
		// Looks up the plugin command by its raw name, so the plugin must declare a command with
		// that name for the following calls to work.
		PluginCommand command = plugin.getCommand(name);
		command.setExecutor(this);
		command.setTabCompleter(this);
		command.setAliases(this.aliases);

		try {
			CommandMap commandMap = getCommandMap();
			String[] aliasArray;
			int aliasCount = (aliasArray = this.getAliases().toArray(new String[0])).length;

			// For each alias, any command already holding that label is unregistered first; a
			// fresh alias instance is then registered with the alias as its fallback prefix.
			for(int i = 0; i < aliasCount; ++i) {
				String alias = aliasArray[i];
				Command cmd = commandMap.getCommand(alias);
				if (cmd != null) {
					cmd.unregister(commandMap);
				}

				BaseCommand baseCommand = this.createAliasCommand(alias);
				commandMap.register(alias, baseCommand);
			}

			// Afterwards the version adapter syncs commands. A NoSuchMethodException there only
			// logs a warning, while any other failure in this block reaches the outer catch and is
			// logged as an error.
			try {
				SpawnerPluginCore.getInstance().getVersionInfo();
				VersionAdapter.syncCommands();
			} catch (NoSuchMethodException e) {
				SpawnerPluginCore.getInstance().warn("Your current server version does not support command aliases. Failed to register aliases for command: " + name + ". You can either update to newer server versions or just ignore this warning.");
			}
		} catch (Throwable ex) {
			SpawnerPluginCore.getInstance().error("Failed to register aliases for command: " + name + " Your current server version does not seem to support this. You can either update to newer server versions or just ignore this error.", ex);
		}
		registeredCommands.add(this);
	}

	public static Collection<BaseCommand> getRegisteredCommands() {
		return registeredCommands;
	}

	// Reads the server's internal command map via reflection.
	public static CommandMap getCommandMap() throws NoSuchFieldError, SecurityException, IllegalAccessException, IllegalArgumentException, NoSuchFieldException {
		// getDeclaredField searches only the runtime server class itself, not its superclasses, so
		// the field must be declared there.
		Field bukkitCommandMap = Bukkit.getServer().getClass().getDeclaredField("commandMap");
		bukkitCommandMap.setAccessible(true);
		return (CommandMap)bukkitCommandMap.get(Bukkit.getServer());
	}

	/**
	 * Shared entry for root and adapted sub-commands. baseArgs[0] is expected to be the
	 * sub-command label, so the given-argument count is the length minus one, clamped at zero.
	 * Example: ["give","Steve"] counts 1; with two required arguments it falls into the help
	 * branch, and with one required it dispatches ["Steve"] when removeArg0 is true.
	 */
	public static boolean executeSubCommand(CommandSender sender, String[] baseArgs, SubCommand subCommand, boolean removeArg0) {
		String perm = subCommand.getPermission();
		if (perm != null && !sender.hasPermission(perm)) {
			SpawnerPluginCore spawnerCore = SpawnerPluginCore.getInstance();
			spawnerCore.messages.sendToSenderWithPlaceholder(sender, "general.no-permission", "{permission}", perm);
			return false;
		} else if (!subCommand.supportsConsole() && !SubCommand.requirePlayer(sender)) {
			return false;
		} else {
			int requiredArgs = subCommand.getRequiredArgs();
			int givenArgs = Math.max(0, baseArgs.length - 1);
			// When the first expected argument is itself a COMMAND, the group either runs its root
			// with no arguments or runs its own help node, which must exist. Otherwise usage help
			// is sent and the command counts as failed.
			if (givenArgs < requiredArgs) {
				Argument argument = subCommand.getArgument(0);
				if (argument != null && argument.getType() == ArgumentType.COMMAND) {
					if (subCommand.isExecuteRoot()) {
						return subCommand.execute(sender, new String[0]);
					} else {
						SubCommand help = Objects.requireNonNull(subCommand.getSubCommand("help"), "help is null for collection: " + subCommand.getCollectionName());
						help.execute(sender, new String[0]);
						return true;
					}
				} else {
					subCommand.sendHelp(sender);
					return false;
				}
			} else {
				String[] args = removeArg0 ? Arrays.copyOfRange(baseArgs, 1, baseArgs.length) : baseArgs;

				try {
					return subCommand.dispatch(sender, args);
				} catch (Exception ex) {
					SpawnerPluginCore.getInstance().getLogger().warning("Failed to execute subcommand: " + subCommand.getName() + " - " + SpawnerPluginCore.getInstance().getPlugin().getDescription().getVersion());
					String date = (new Date()).toString();
					ex.printStackTrace();
					String error = ex.getMessage();
					String msg = error == null ? "err:null" : error;
					sender.sendMessage(ChatColor.RED + "[" + SpawnerPluginCore.getInstance().getPlugin().getName() + "] A unexpected error occured. Error: " + msg + " Date: " + date);
					sender.sendMessage(ChatColor.WHITE + "Please open a bugreport on our Discord server (https://chat.example/invite) or contact us via private message on the forums.");
					return false;
				}
			}
		}
	}

	/**
	 * Entry point used when this object sits directly in the command map, as alias instances do;
	 * it forwards to onCommand with this as the command.
	 */
	public boolean execute(@NotNull CommandSender commandSender, @NotNull String commandLabel, @NotNull String[] args) {
		return this.onCommand(commandSender, this, commandLabel, args);
	}

	/**
	 * The name must be a key in subCommands or requireNonNull throws. removeArg0 is false because
	 * the caller passes no label to strip.
	 */
	private boolean executeByName(@NotNull CommandSender sender, @NotNull String commandName, String[] baseArgs) {
		SubCommand command = Objects.requireNonNull(this.subCommands.get(commandName));
		return executeSubCommand(sender, baseArgs, command, false);
	}

	@NotNull
	public final List<String> getAliases() {
		return this.aliases;
	}

	@Override
	@Nullable
	public final Argument getArgument(int index) {
		return null;
	}

	@Nullable
	private SubCommand findSubCommand(String name) {
		return this.subCommands.get(name);
	}

	@NotNull
	public final Map<String, SubCommand> getSubCommands() {
		return this.subCommands;
	}

	@NotNull
	public final Collection<String> getMenuEntryNames() {
		return this.menuEntries.keySet();
	}

	@Nullable
	public final MenuEntry getMenuEntry(String name) {
		return this.menuEntries.get(name.toLowerCase());
	}

	@NotNull
	private Collection<MenuEntry> getMenuEntries() {
		return this.menuEntries.values();
	}

	@Override
	@NotNull
	public final String getMainMessageKey() {
		// Example: name "spawner" gives "command.spawner.main".
		return "command." + this.name + ".main";
	}

	@Nullable
	public final SubCommand getMenuCommand() {
		return this.menuCommand;
	}

	/**
	 * Adding first means this throws after initialization or off the main thread, before
	 * menuCommand changes.
	 */
	private void setMenuCommand(SubCommand menuCommand) {
		this.addSubCommands(menuCommand);
		this.menuCommand = menuCommand;
	}

	@Override
	@NotNull
	public final String getMessagePathPrefix() {
		return this.messagePathPrefix;
	}

	@Override
	@NotNull
	public final String getName() {
		return this.name;
	}

	@Override
	@Nullable
	public final CommandNode getParent() {
		return null;
	}

	@Override
	@NotNull
	public final String getCollectionName() {
		return this.name;
	}

	@Override
	@NotNull
	public final String getCommandPath() {
		return this.displayName;
	}

	@Override
	@NotNull
	public final String getPermission() {
		return this.permissionNode;
	}

	@NotNull
	public final Plugin getPlugin() {
		return this.plugin;
	}

	@Override
	@Nullable
	public final SubCommand getSubCommand(@NotNull String name) {
		// Lowercases the query because every key is stored lowercased by addSubCommands.
		return this.subCommands.get(TextUtils.toLower(name));
	}

	@Override
	@NotNull
	public final Collection<SubCommand> getSubCommandList() {
		return this.subCommands.values();
	}

	private boolean isAlias(String name) {
		return this.aliases.contains(name.toLowerCase());
	}

	@Override
	public final boolean inheritsPermission() {
		return false;
	}

	/**
	 * With no arguments, players get the menu sub-command through a re-issued command if one
	 * exists, or help otherwise; the console always gets help via dispatch. Otherwise the first
	 * word, lowercased, selects the sub-command and the rest is forwarded, e.g. ["Give","Steve"]
	 * runs give with ["Steve"].
	 */
	public final boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String commandLabel, @NotNull String[] args) {
		if (args.length == 0) {
			if (commandSender instanceof Player) {
				if (this.menuCommand != null) {
					((Player)commandSender).performCommand(this.name + " menu");
				} else {
					this.executeByName(commandSender, "help", args);
				}
			} else {
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), this.name + " help");
			}

			return false;
		} else if (!this.subCommands.containsKey(args[0].toLowerCase())) {
			// {command} receives the typed word and {cmd} the help command to suggest.
			this.messages.sendToSenderWithPlaceholders(commandSender, "help.sub.unknown", new String[]{"{command}", "{cmd}"}, new String[]{args[0].toLowerCase(), this.getName() + " help"});
			return false;
		} else {
			String name = args[0].toLowerCase();
			SubCommand subCommand = this.subCommands.get(name);
			return executeSubCommand(commandSender, args, subCommand, true);
		}
	}

	@Nullable
	public final List<String> onTabComplete(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
		return this.completeArgs(commandSender, args);
	}

	public abstract BaseCommand createAliasCommand(String alias);

	@Override
	@NotNull
	public final String getDisplayName(@Nullable CommandSender commandSender) {
		return this.name;
	}

	private void bindSubCommand(SubCommand command) throws IllegalArgumentException {
		new CommandAdapter(this, command);
	}

	/**
	 * Only sub-command keys that the plugin also declares as top-level commands get a
	 * CommandAdapter, which lets them run without the root label. A binding failure is printed and
	 * the remaining entries continue.
	 */
	private void bindSubCommands() {
		Iterator<Entry<String, SubCommand>> iterator = this.subCommands.entrySet().iterator();

		while(iterator.hasNext()) {
			Entry<String, SubCommand> entry = iterator.next();
			if (plugin.getCommand(entry.getKey()) != null) {
				try {
					new CommandAdapter(this, entry.getValue(), entry.getKey());
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Only legal on the main thread and before the constructor sets initialized. Keys are
	 * lowercased, a repeated name replaces the earlier entry, and each added node gets this
	 * command as its parent.
	 */
	public final void addSubCommands(SubCommand... subCommands) {
		if (!Bukkit.isPrimaryThread()) {
			throw new IllegalStateException("Must be main thread.");
		} else if (this.initialized) {
			throw new IllegalStateException("Command already initialized");
		} else {
			int length = subCommands.length;

			for(int i = 0; i < length; ++i) {
				SubCommand sub = subCommands[i];
				this.subCommands.put(sub.getName().toLowerCase(), sub);
				sub.setParent(this);
			}

		}
	}

	public abstract void registerCommands();

	@Override
	public final void addHelpCommand() {
		this.addSubCommands(new HelpCommand(this, this.getSubCommandList()));
	}

	@NotNull
	public final List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args, @Nullable Location location) throws IllegalArgumentException {
		return this.tabComplete(sender, alias, args);
	}

	@NotNull
	public final List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) throws IllegalArgumentException {
		return this.completeArgs(sender, args);
	}

	/**
	 * Keeps only entries whose menu has the menuCmd flag set, keyed by entry name; a later entry
	 * with the same name replaces an earlier one.
	 */
	private void addMenuEntries(MenuEntry... menuEntryPoint) {
		int length = menuEntryPoint.length;

		for(int i = 0; i < length; ++i) {
			MenuEntry entryPoint;
			if ((entryPoint = menuEntryPoint[i]).menu.menuCmd) {
				this.menuEntries.put(entryPoint.name, entryPoint);
			}
		}

	}

	@NotNull
	private List<String> completeArgs(CommandSender sender, @NotNull String[] args) {
		String firstArg = args[0].toLowerCase();
		Player player;

		if (args.length > 1) {
			SubCommand command = subCommands.get(firstArg);
			
			if (command == null) {
				return Collections.emptyList();
			} 
			
			String perm = command.getPermission();
			
			if (perm != null && !sender.hasPermission(perm)) {
				return Collections.emptyList();
			}
			
			if (sender instanceof Player) {
				player = (Player)sender;
			} else {
				if (!command.supportsConsole()) {
					return Collections.emptyList();
				}

				player = null;
			}
			
			List<String> list = command.autocomplete(null, player, Arrays.copyOfRange(args, 1, args.length));
						
			if (list == null) return Collections.emptyList();
			Collections.sort(list);
			return list;
		} else {
			List<String> out = null;

			for(Iterator<String> iterator = this.subCommands.keySet().iterator(); iterator.hasNext();) {
				String key = iterator.next();
				
				String permission = this.subCommands.get(key).getPermission();
				
				if (key.startsWith(firstArg) && (permission == null || sender.hasPermission(permission))) {
					if (out == null) {
						out = new ArrayList<>();
					}

					out.add(key);
				}
			}

			if (out != null) {
				Collections.sort(out);
				return out;
			} else {
				return Collections.emptyList();
			}
		}
	}

	/**
	 * Recursive depth-first walk: each node is initialized before its own children are visited.
	 */
	private void addSubCommandTree(CommandNode cmd) {
		Iterator<SubCommand> iterator = cmd.getSubCommandList().iterator();

		while(iterator.hasNext()) {
			SubCommand sub;
			(sub = iterator.next()).initialize();
			this.addSubCommandTree(sub);
		}

	}
}
