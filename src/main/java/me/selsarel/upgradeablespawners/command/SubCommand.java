/*
 * Implements one node in a tree of chat commands: child nodes are registered by lowercase name,
 * and each node finds its handler and permission when it is initialized. Nodes must be initialized
 * parent first. initialize() walks up the tree to the nearest BaseCommand and derives the
 * permission from the parent. If the node has children, it also adds a COMMAND argument and a help
 * child. dispatch() and autocomplete() walk the same tree token by token. A node with children and
 * exactly one non-COMMAND argument is an "insertion": its token is stored in the sender's
 * PlayerSession, and later nodes read it back through parseInsertedArgument or getDisplayName.
 * Message keys, paths and display names are built by joining the parent's value with this node's
 * name.
 */
package me.selsarel.upgradeablespawners.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.cache.PlayerCache;
import me.selsarel.upgradeablespawners.core.commands.BaseCommand;
import me.selsarel.upgradeablespawners.core.commands.CommandNode;
import me.selsarel.upgradeablespawners.commands.HelpCommand;
import me.selsarel.upgradeablespawners.command.argument.Argument;
import me.selsarel.upgradeablespawners.command.argument.ArgumentType;
import me.selsarel.upgradeablespawners.core.api.exception.checked.CheckedSpawnerException;
import me.selsarel.upgradeablespawners.language.BaseMessage;
import me.selsarel.upgradeablespawners.language.LanguageMessages;
import me.selsarel.upgradeablespawners.core.message.text.ChatMessage;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;
import me.selsarel.upgradeablespawners.util.TextUtils;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SubCommand implements CommandNode {

    /**
     * Ordered argument definitions, indexed the same way as the tokens typed after this node's
     * name. A COMMAND argument may only stand alone, and addArguments enforces this.
     */
    private List<Argument> arguments = new ArrayList<>();
    @NotNull
    protected final LanguageMessages messages;
    @NotNull
    private final String name;
    private final boolean consoleSupported;
    /**
     * Keyed by the child's lowercased name, so a later child with the same name replaces the
     * earlier one.
     */
    private final Map<String, SubCommand> subCommands = new HashMap<>();
    /**
     * Set only at the end of initialize(); once true, addSubCommands, setParent and
     * inheritPermission throw.
     */
    private boolean initialized = false;
    @Nullable
    private String permission;
    /**
     * Starts as this node itself and stays that way until setParent or addSubCommands attaches it
     * to a real parent.
     */
    @NotNull
    private CommandNode parent;
    private boolean visible = true, executeRoot = false;
    private boolean inheritPermission = false;
    private BaseCommand handler;

    public SubCommand(@NotNull String name, boolean supportsConsole) {
        this(name, null, supportsConsole);
    }

    /**
     * A null permission is left open so that initialize() can derive one from the parent. A given
     * permission is lowercased here.
     */
    public SubCommand(@NotNull String name, @Nullable String permission, boolean supportsConsole) {
        SpawnerPluginCore plugin = SpawnerPluginCore.getInstance();
        this.messages = plugin.messages;
        this.name = name.toLowerCase();
        this.permission = permission == null ? null : TextUtils.toLower(permission);
        this.consoleSupported = supportsConsole;
        this.parent = this;
    }

    /**
     * Matches by case-insensitive prefix and returns null rather than an empty list when nothing
     * matches. Iteration stops at the first null element. For example, input "Sp" over ["spawn",
     * "Speed", "give"] gives ["Speed", "spawn"], because String.compareTo puts upper case before
     * lower case.
     */
    @Nullable
    public static List<String> suggestMatches(@Nullable String input, @NotNull Collection<String> possibilities) {
        if (input == null) {
            return null;
        }

        input = TextUtils.toLower(input);
        List<String> result = new ArrayList<>();
        boolean found = false;

        Iterator<String> iterator = possibilities.iterator();
        String possibility;
        while (iterator.hasNext() && (possibility = iterator.next()) != null) {
            if (possibility.toLowerCase().startsWith(input)) {
                result.add(possibility);
                found = true;
            }
        }

        if (!found) {
            return null;
        }

        result.sort(String::compareTo);
        return result;
    }

    /**
     * Array form of the same prefix match, with the same null-on-no-match result and natural sort.
     */
    public static List<String> suggestMatches(@Nullable String input, @NotNull String[] possibilities) {
        if (input == null) {
            return null;
        }

        input = TextUtils.toLower(input);
        List<String> result = new ArrayList<>();
        boolean found = false;

        for (String possibility : possibilities) {
            if (possibility.toLowerCase().startsWith(input)) {
                result.add(possibility);
                found = true;
            }
        }

        if (!found) {
            return null;
        }

        result.sort(String::compareTo);
        return result;
    }

    private static boolean hasArgumentAt(@NotNull String[] args, int index, @NotNull String arg) {
        return args.length >= index && args[index].equals(arg);
    }

    /**
     * Both bounds are inclusive, and toIndex is clamped to the last valid index, so a toIndex
     * beyond the input is tolerated.
     */
    private static boolean containsArgumentInRange(@NotNull String[] args, int fromIndex, int toIndex, @NotNull String arg) {
        if (args.length < fromIndex) {
            return false;
        }

        toIndex = Math.min(toIndex, args.length - 1);
        for (int i = fromIndex; i <= toIndex; i++) {
            if (args[i].equals(arg)) {
                return true;
            }
        }

        return false;
    }

    /**
     * If false, message has been sent.
     */
    public static boolean requirePlayer(@NotNull CommandSender sender) {
        // Sends the console-rejection message itself, so callers only need to stop when this
        // returns false.
        if (!(sender instanceof Player)) {
            SpawnerPluginCore plugin = SpawnerPluginCore.getInstance();
            plugin.messages.sendPrefixed(sender, ChatColor.RED + "This command can not be executed from console.");
            return false;
        }

        return true;
    }

    /**
     * A player sender only sees players it canSee(); any other sender gets every online player.
     */
    private static Collection<? extends Player> getVisiblePlayers(@Nullable CommandSender sender) {
        if (sender instanceof Player) {
            Player p = (Player) sender;
            return Bukkit.getOnlinePlayers().stream().filter(p::canSee).collect(Collectors.toList());
        }

        return Bukkit.getOnlinePlayers();
    }

    /**
     * Unlike suggestMatches, this returns an empty list when no name matches, and it does not sort
     * the result.
     */
    public static List<String> suggestPlayerNames(@NotNull String arg, @Nullable CommandSender sender) {
        if (sender == null) {
            return null;
        }

        final String finalArg = TextUtils.toLower(arg);
        return getVisiblePlayers(sender).stream()
                .map(OfflinePlayer::getName)
                .filter(playerName -> playerName.toLowerCase().startsWith(finalArg))
                .collect(Collectors.toList());
    }

    /**
     * Hidden commands are dropped for every sender. A null sender skips the permission check, so
     * every visible command passes.
     */
    public static Stream<SubCommand> filterVisibleCommands(@Nullable CommandSender commandSender, @NotNull Collection<SubCommand> commands) {
        return commands.stream()
                .filter(cmd -> {
                    if (!(cmd.visible)) {
                        return false;
                    } else if (commandSender == null) {
                        return true;
                    }

                    String subPerm;
                    if ((subPerm = cmd.getPermission()) != null && !commandSender.hasPermission(subPerm)) {
                        return false;
                    }

                    return true;
                });
    }

    /**
     * The rules are checked only against arguments already present. Once the first stored argument
     * is COMMAND, nothing more can be added, and a COMMAND argument is rejected once other
     * arguments exist.
     */
    public final SubCommand addArguments(@NotNull Argument... arguments) {
        if (!this.arguments.isEmpty()) {
            if (this.arguments.get(0).getType() == ArgumentType.COMMAND) {
                throw new IllegalStateException("Can't add argument to subcommand, which has SUB_COMMAND as an argument.");
            }

            for (Argument argument : arguments) {
                if (argument.getType() == ArgumentType.COMMAND) {
                    throw new IllegalArgumentException("Can't add SUB_COMMAND argument to sub command which already has other arguments.");
                }
            }
        }

        this.arguments.addAll(Arrays.asList(arguments));
        return this;
    }

    /**
     * Child registration must happen on the server's main thread and before initialize(). Each
     * child gets this node as its parent, which may switch the child to inherited permission.
     */
    public final SubCommand addSubCommands(@NotNull SubCommand... subCommand) {
        if (!Bukkit.isPrimaryThread()) {
            throw new IllegalStateException("Must be main thread.");
        }

        checkNotInitialized();

        for (SubCommand command : subCommand) {
            this.subCommands.put(command.name, command);
            command.setParent(this);
        }

        return this;
    }

    /**
     * With limit, building stops after the first usage that brings the text to 20 or more
     * characters, provided more usages follow. For example, "<player>" then "<type>" gives 15
     * characters, so a space is added and the next usage is appended in full.
     */
    @NotNull
    public final String getArgumentsUsage(boolean limit) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<Argument> it = this.arguments.iterator();
        while (it.hasNext()) {
            stringBuilder.append(it.next().getUsage());

            if (!it.hasNext()) {
                continue;
            }

            if (limit && stringBuilder.length() >= 20) {
                stringBuilder.append(" ...");
                break;
            }

            stringBuilder.append(" ");
        }

        return stringBuilder.toString();
    }

    /*

    === basic ===


     */


    public final int compareByName(@NotNull SubCommand subCommand) {
        return this.name.compareTo(subCommand.name);
    }

    @Override
    @Nullable
    public final Argument getArgument(int index) {
        // Returns null for a negative or too-large index instead of throwing.
        if ((index >= 0) && this.arguments.size() > index) {
            return this.arguments.get(index);
        }

        return null;
    }

    @NotNull
    private List<Argument> getArgumentList() {
        return arguments;
    }

    @NotNull
    private BaseCommand getHandler() {
        // The handler is assigned in initialize(), so calling this earlier throws with the
        // command's collection name.
        return Objects.requireNonNull(this.handler, "sub command not yet initialized? - " + getCollectionName());
    }

    @NotNull
    public final BaseMessage getHelpMessage() {
        // Looks up the key from getMainMessageKey() and throws if the language messages have no
        // entry for it.
        return Objects.requireNonNull(this.messages.findMessage(getMainMessageKey()), "help message is null for sub command: " + getMainMessageKey());
    }

    @Override
    @NotNull
    public final String getMainMessageKey() {
        // Keeps the parent's key up to and including its last dot, then appends this node's name,
        // plus ".main" when this node has children. For example, "cmd.spawner.main" with the leaf
        // name "give" becomes "cmd.spawner.give". A parent key without a dot yields just "give".
        String pHelp = this.parent.getMainMessageKey();
        return pHelp.substring(0, pHelp.lastIndexOf(".") + 1) + this.name + (this.subCommands.isEmpty() ? "" : ".main");
    }

    // number of leading required arguments
    public final int getRequiredArgs() {
        // The empty loop body leaves i at the index of the first optional argument, and the return
        // expression reduces to i.
        if (this.arguments.isEmpty()) {
            return 0;
        }

        int i;
        for (i = 0; i < this.arguments.size() && Objects.requireNonNull(getArgument(i)).isRequired(); i++) {
        }

        return this.arguments.size() - (this.arguments.size() - i);
    }

    @Override
    @NotNull
    public final String getMessagePathPrefix() {
        // Appends this node's name and a dot to the parent's prefix, so message keys nest along
        // the tree, for example "…spawner." followed by "give.".
        return this.parent.getMessagePathPrefix() + getName() + ".";
    }

    /*

    === identifier ===


     */


    @Override
    @NotNull
    public final String getName() {
        return name;
    }

    @Override
    @NotNull
    public final CommandNode getParent() {
        return this.parent;
    }

    /**
     * Rejects self-parenting and any change after initialization. If the parent inherits its
     * permission, this node is switched to inherit as well, which throws when this node already
     * has its own permission.
     */
    public final void setParent(@NotNull CommandNode parent) {
        if (initialized) {
            throw new IllegalStateException("Subcommand already initialized");
        } else if (parent.equals(this)) {
            throw new IllegalArgumentException("Can't set parent to self");
        }

        this.parent = parent;
        if (parent.inheritsPermission()) {
            inheritPermission(true);
        }
    }

    @Override
    @NotNull
    public final String getCollectionName() {
        // For an insertion node, the usage of its single argument is appended, for example "… type
        // <type>".
        return this.parent.getCollectionName() + " " + this.name + (isInsertion() ? (" " + Objects.requireNonNull(arguments.get(0), "is insertion, but argument missing").getUsage()) : "");
    }

    @Override
    @NotNull
    public final String getCommandPath() {
        return this.parent.getCommandPath() + " " + this.name;
    }

    /*

    === permission ===


     */


    @Override
    @Nullable
    public final String getPermission() {
        return permission;
    }

    /*

    === sub command ===


     */


    @Override
    @Nullable
    public final SubCommand getSubCommand(@NotNull String name) {
        // Lookup is case-insensitive because both the keys and the query are lowercased.
        return this.subCommands.get(TextUtils.toLower(name));
    }

    @Override
    @NotNull
    public final Collection<SubCommand> getSubCommandList() {
        // Returns the map's value view directly, so it reflects later registrations.
        return this.subCommands.values();
    }

    /*

    === command ===


     */


    @Nullable
    public final List<String> autocomplete(@Nullable SubCommand previous, @Nullable Player player, @NotNull String[] args) {
        // Walks down the tree in a loop, one level per round. Each round checks permission and
        // consumes an insertion token, completing it if it is the last one. The round then either
        // descends into a child named by the next token or completes the final token. previous
        // becomes non-null after the first descent.
        SubCommand command = this;

        while (true) {
            String current;

            if (args.length == 0) {
                // no more args
                return null;
            }

            // check perm
            String perm;
            // Permission is checked again at every level, so a denied child yields no suggestions
            // even if its parent is allowed. A null player skips the check.
            if ((perm = command.getPermission()) != null && player != null && !player.hasPermission(perm)) {
                return null;
            }

            if (command.hasArguments(args)) {
                // inserted argument

                if (args.length == 1) {
                    // if there's only one argument to complete left, filter

                    return Objects.requireNonNull(command.arguments.get(0), "inserted argument is null")
                            .tabComplete(command, player, args, 0, args[0]);
                }

                // More tokens follow the insertion value, so it is dropped and matching continues
                // with the next token.
                args = Arrays.copyOfRange(args, 1, args.length); // remove inserted argument
            }

            current = args[0];
            @Nullable
            SubCommand subCommand;
            // Tokens are matched against sub command names only when a level was already
            // descended, or when this command's parent is not a SubCommand.
            if ((previous != null || !(command.parent instanceof SubCommand)) && !command.subCommands.isEmpty()) {
                // check if raw args match a subcommand

                if ((subCommand = command.getSubCommand(current)) != null) {
                    // check next sub command and go next round
                    args = Arrays.copyOfRange(args, 1, args.length);
                    // Child found: the matched token is consumed and the next round works on the
                    // child.
                    previous = command;
                    command = subCommand;
                } else {
                    // no and only one arg, search subcommands itself
                    if (args.length == 1) {
                        // Only a partial last token remains, so it is matched against the names of
                        // the children this player may see.
                        return suggestMatches(current, this.filterVisibleCommands(player, command.subCommands.values())
                                .map(SubCommand::getName)
                                .collect(Collectors.toList()));
                    } else {
                        // A token that names no child, followed by more tokens, cannot be
                        // completed.
                        return null;
                    }
                }

            } else {

                // normal
                if (command.arguments.size() < 2) {
                    // With zero or one declared argument, only a single remaining token can be
                    // completed, against argument 0.
                    if (args.length != 1) {
                        // error
                        return null;
                    }

                    Argument argument;
                    if ((argument = command.getArgument(0)) == null) {
                        return null;
                    }

                    // 1 arg
                    return argument.tabComplete(command, player, args, 0, args[0]);
                } else {
                    // more than 1 arg

                    int index = args.length - 1;
                    // The last token is completed against the argument at the same position. For
                    // example, tokens ["zombie", "5"] use argument 1.
                    Argument argument;
                    if ((argument = command.getArgument(index)) == null) {
                        return null;
                    }

                    return argument.tabComplete(command, player, args, index, args[index]);
                }
            }
        }
    }

    /**
     * An insertion token is stored in the sender's session before routing. The node then either
     * runs execute(), falling back to a help child when execute() returns false, or hands the
     * first token's child to BaseCommand.executeSubCommand.
     */
    public final boolean dispatch(@NotNull CommandSender commandSender, @NotNull String[] args) {
        CommandSender sender = commandSender;
        SubCommand command = this;
        String[] remaining = args;

        if (hasArguments(remaining) && command.arguments.get(0).getType() != ArgumentType.COMMAND) {
            // parent
            getSessionFor(sender).storeValue(command, remaining[0]);
            remaining = Arrays.copyOfRange(remaining, 1, remaining.length);
        }

        args = remaining;

        // With no tokens left or no children, this node handles the input itself.
        if (args.length == 0 || command.subCommands.isEmpty()) {
            if (!command.execute(commandSender, args)) {
                SubCommand help;
                // A help child exists only if one was registered, and initialize() adds one
                // automatically only to nodes with children.
                if ((help = getSubCommand("help")) != null) {
                    return help.execute(commandSender, args);
                } else {
                    return false;
                }
            }

            return true;
        } else {
            // has sub cmds, go next

            @Nullable
            SubCommand subCommand;
            if ((subCommand = getSubCommand(args[0])) == null) {
                // An unknown child name shows help with no arguments and reports failure. This
                // throws if no help child is registered.
                Objects.requireNonNull(getSubCommand("help"), "help cmd can't be null").execute(commandSender, new String[0]);
                return false;
            }

            return BaseCommand.executeSubCommand(commandSender, args, subCommand, true);
        }
    }

    /**
     * Commands must be initialized top-down. A child checks that its SubCommand parent is already
     * initialized, so the parent's permission is final before the child derives its own from it.
     */
    public final void initialize() {
        // Resolves the handler, fixes the permission, runs the subclass hook and completes the
        // child structure, in that order. The flag is set last, so the hook and the help
        // registration can still modify the node.
        if (this.initialized) {
            throw new IllegalStateException("Subcommand already initialized");
        } else if (this.parent instanceof SubCommand && !((SubCommand) this.parent).initialized) {
            throw new IllegalStateException("parent is not initialized");
        }

        CommandNode executeable;
        // Climbs the parents until reaching the nearest BaseCommand, which becomes the handler.
        for (executeable = this.parent; executeable != null && !(executeable instanceof BaseCommand); executeable = executeable.getParent()) {
        }

        if (executeable == null) {
            throw new IllegalStateException("Could not find command handler of command: " + getCollectionName());
        }

        this.handler = (BaseCommand) executeable;
        // An explicit permission wins. Otherwise an inheriting node copies the parent's permission
        // exactly, and other nodes extend it: parent "spawners.admin" and name "give" give
        // "spawners.admin.give". A parent without a permission leaves this node without one too.
        if (permission == null) {
            permission = inheritPermission ? parent.getPermission() :
                    parent.getPermission() == null ? null : TextUtils.toLower(parent.getPermission() + "." + name);
        }

        onInitialize();

        // Nodes with children get a COMMAND argument only if no argument was declared; a single
        // declared argument makes the node an insertion instead.
        if (!this.subCommands.isEmpty()) {
            if (this.arguments.isEmpty()) {
                // if there are no arguments, then no insertion. if there are sub commands, then set SUB_COMMAND as fist argument
                this.addArguments(new Argument(ArgumentType.COMMAND));
            }

            if (getSubCommand("help") == null) {
                // add help command
                this.addHelpCommand();
            }
        }

        this.initialized = true;
    }

    private boolean hasSubCommands() {
        return !this.subCommands.isEmpty();
    }

    public final boolean isExecuteRoot() {
        return executeRoot;
    }

    /**
     * Only stores the flag; the only read shown in this class is isExecuteRoot().
     */
    private SubCommand setExecuteRoot(boolean executeRoot) {
        this.executeRoot = executeRoot;
        return this;
    }

    @Override
    public final boolean inheritsPermission() {
        return inheritPermission;
    }

    /**
     * Makes this command use the permission of the command
     * it is assigned to. Fails if this command has its own permission.
     */
    private SubCommand inheritPermission(boolean inheritPerm) {
        checkNotInitialized();
        if (this.permission != null) {
            throw new IllegalStateException("Can't inherit permission, if subcommand has its own permission set.");
        }

        inheritPermission = true;
        return this;
    }

    private boolean isInitialized() {
        return initialized;
    }

    public final boolean isVisible() {
        return visible;
    }

    private SubCommand setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * Returning false makes dispatch() run the help child when one exists.
     */
    public abstract boolean execute(@NotNull CommandSender sender, @NotNull String[] arguments);

    /**
     * An index beyond the declared arguments throws IllegalStateException. A declared but missing
     * token yields null if the argument is optional, or IndexOutOfBoundsException if it is
     * required.
     */
    public final Object getArgumentValue(@NotNull CommandSender sender, @NotNull String[] args, int index) throws CheckedSpawnerException {
        Argument argument;
        if ((argument = getArgument(index)) == null) {
            throw new IllegalStateException("Input out of range.");
        } else if (index >= args.length) {
            if (argument.isRequired()) {
                throw new IndexOutOfBoundsException("Index is out of bounds for argument: " + argument.getUsage() +
                        " Index: " + index);
            } else {
                return null;
            }
        }

        return argument.parse(this, sender, args, args[index], index);
    }

    /**
     * Walks up the ancestors to the one whose name matches, ignoring case. It reads that
     * ancestor's stored insertion value from the sender's session and parses it with the
     * ancestor's first argument as a one-element input.
     */
    private Object parseInsertedArgument(@NotNull CommandSender sender, @NotNull String name) throws CheckedSpawnerException {
        CommandNode parent;
        for (parent = this.parent; parent != null; parent = parent.getParent()) {
            if (parent.getName().equalsIgnoreCase(name)) {
                break;
            }
        }

        if (parent instanceof SubCommand && parent.getName().equalsIgnoreCase(name)) {
            Argument argument;
            if ((argument = parent.getArgument(0)) == null) {
                throw new IllegalStateException("Parent doesn't have any arguments.");
            }

            String input = getSessionFor(sender).getStoredValue((SubCommand) parent);
            return argument.parse(this, sender, new String[]{input}, input, 0);
        }

        throw new IllegalStateException("inserted argument not found: " + name);
    }

    @Override
    @NotNull
    public final String getDisplayName(@Nullable CommandSender commandSender) {
        // Shows the value the sender stored for an insertion node, for example parent "spawner",
        // name "type" and stored "zombie" give "spawner type zombie".
        return this.parent.getDisplayName(commandSender) + " " + this.name + (isInsertion() ? " " + getSessionFor(commandSender).getStoredValue(this) : "");
    }

    @Override
    public final void addHelpCommand() {
        // Nodes without children get no help child. Registration goes through addSubCommands, so
        // the main-thread and not-initialized rules apply.
        if (this.subCommands.isEmpty()) {
            return;
        }

        addSubCommands(new HelpCommand(this, this.getSubCommandList()));
    }

    public final void sendHelp(@NotNull CommandSender sender) {
        // Hidden commands print no help at all.
        if (!this.isVisible()) {
            return;
        }

        BaseMessage message = getHelpMessage();
        // The placeholders map by position: {parent} is the parent path with a leading slash,
        // {subcmd} the name, {fullcmd} the collection name and {args} the untruncated usage.
        final String[] p = new String[]{"{parent}", "{subcmd}", "{fullcmd}", "{args}"},
                v = new String[]{"/" + this.parent.getCommandPath(), this.name, getCollectionName(), getArgumentsUsage(false)};

        if (message.getType() == LanguageMessages.MessageType.CHAT) {
            SpawnerPluginCore plugin = SpawnerPluginCore.getInstance();
            ChatMessage chat = (ChatMessage) message;

            // Chat messages are sent with the help prefix from the language messages instead of
            // the default prefix.
            chat.sendWithPrefix(sender, ChatColor.RESET + plugin.messages.getString("prefix.help"), p, v);
            return;
        }

        message.send(sender, p, v);
    }

    public final boolean supportsConsole() {
        return this.consoleSupported;
    }

    private boolean confirm(@NotNull CommandSender sender, String[] args) {
        // Uses the shared confirmation message key, while the overload below uses this command's
        // own "confirm" key.
        return this.confirmWithArgument(sender, args, "general.input.confirm", null, null);
    }

    protected final boolean confirm(@NotNull CommandSender sender, String[] args, @Nullable String[] customPlaceholders, String[] customValues) {
        return this.confirmWithArgument(sender, args, this.getMessagePathPrefix() + "confirm", customPlaceholders, customValues);
    }

    /**
     * Sends the no-permission message with the permission name filled in before returning false. A
     * null permission always passes.
     */
    protected final boolean checkPermission(@NotNull CommandSender commandSender, @Nullable String permission) {
        if (permission != null && !commandSender.hasPermission(permission)) {
            messages.sendToSenderWithPlaceholder(commandSender, "general.no-permission", "{permission}", permission);
            return false;
        }

        return true;
    }

    /**
     * Subclass hook that runs inside initialize() after the handler and permission are set, while
     * arguments and children may still be added.
     */
    protected void onInitialize() {
    }

    private void sendMessage(CommandSender sender, String key, @Nullable String[] p, String[] v) {
        messages.sendToSenderWithPlaceholders(sender, getMessagePathPrefix() + key, p, v);
    }

    /**
     * The last declared argument must be CONFIRM. If the sender typed that position and it parses
     * to true, this returns true. Otherwise the command line is echoed back with " confirm"
     * appended for {fullcmd}, and false is returned so the caller stops.
     */
    private boolean confirmWithArgument(@NotNull CommandSender sender, String[] args, String msg, @Nullable String[] customPlaceholders, String[] customValues) {
        int index = this.arguments.size() - 1;
        Argument argument;
        if ((argument = getArgument(index)) == null || argument.getType() != ArgumentType.CONFIRM) {
            throw new IllegalStateException("Command does not have confirm argument.");
        } else if (index < args.length) {
            Boolean b = null;
            // A parse failure is treated the same as an answer that is not a confirmation.
            try {
                b = (Boolean) argument.parse(this, sender, args, args[index], index);
            } catch (CheckedSpawnerException e) {
            }

            if (b != null && b) {
                return true;
            }

            // The typed confirm token is dropped so the echoed command line does not contain it.
            // For example, tokens ["zombie", "x"] become ["zombie"].
            args = Arrays.copyOfRange(args, 0, args.length - 1);
        } else {
            args = Arrays.copyOf(args, args.length);
        }

        String s = TextUtils.joinWordsTrimmed(args).trim();

        String
                flat = getDisplayName(sender) + (s.isEmpty() ? "" : " " + s), // entered displayname
                P_FULLCMD = "{fullcmd}", P_INPUT = "{input}";

        String[] p;
        String[] v;

        // When the caller supplies its own {fullcmd} first, the default one is left out and only
        // {input} is added ahead of the custom placeholders.
        if (customPlaceholders != null && Objects.equals(customPlaceholders[0], P_FULLCMD)) {
            p = new String[]{P_INPUT};
            v = new String[]{flat};
        } else {
            String
                    display = flat + " confirm",
                    input = flat;

            p = new String[]{P_FULLCMD, P_INPUT};
            v = new String[]{display, input};
        }

        // combine placeholders with custom ones
        if (customPlaceholders != null) {
            // Default placeholders come first and custom ones after, with values appended in the
            // same order to keep the two arrays aligned.
            p = (String[]) ArrayUtils.addAll(p, customPlaceholders);
            v = (String[]) ArrayUtils.addAll(v, customValues);
        }

        SpawnerPluginCore plugin = SpawnerPluginCore.getInstance();
        // Throws if the confirmation message key has no entry.
        plugin.getFormsProvider().sendMessage(sender, Objects.requireNonNull(this.messages.findMessage(msg), "message does not exist: " + msg), p, v);
        return false;
    }

    private void checkNotInitialized() {
        if (this.initialized) {
            throw new IllegalStateException("Can't modify already initialized subcommand: " + getName());
        }
    }

    /**
     * Players are keyed by UUID, and every non-player sender shares the single FALLBACK_ID
     * session, so they also share stored insertion values.
     */
    private static PlayerSession getSessionFor(@Nullable CommandSender commandSender) {
        SpawnerPluginCore plugin = SpawnerPluginCore.getInstance();
        return plugin.database.getPlayerData(commandSender instanceof Player ? ((Player) commandSender).getUniqueId() : PlayerCache.FALLBACK_ID);
    }

    private String[] skipParentArgument(@Nullable CommandSender commandSender, @NotNull String[] args) {
        // Same step as at the start of dispatch(): the insertion token is stored for the sender
        // and removed from the arguments passed on.
        if (this.hasArguments(args) && this.arguments.get(0).getType() != ArgumentType.COMMAND) {
            getSessionFor(commandSender).storeValue(this, args[0]);
            args = Arrays.copyOfRange(args, 1, args.length);
        }

        return args;
    }

    private boolean hasArguments(@NotNull String[] args) {
        return this.isInsertion() && args.length > 0;
    }

    private boolean isInsertion() {
        // An insertion node has children and exactly one argument, which is not COMMAND, so its
        // token is a value rather than a child name.
        return !this.subCommands.isEmpty() && this.arguments.size() == 1 && this.arguments.get(0).getType() != ArgumentType.COMMAND;
    }
}
