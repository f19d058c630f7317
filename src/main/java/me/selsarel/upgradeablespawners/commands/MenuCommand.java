/*
 * Opens menus for a player: the entry menu, a named shortcut from the command handler, or a
 * fallback when the name is unknown. An optional trailing token such as
 * args:{player:Name,silent:true} needs the admin.menu permission and lets the sender choose
 * another online player as the target. Menus arrive through CompletableFutures, and each opening
 * goes through the Bukkit scheduler so scheduleOpen runs on the server's main thread. Subclasses
 * supply the entry and fallback menus.
 */
package me.selsarel.upgradeablespawners.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.commands.BaseCommand;
import me.selsarel.upgradeablespawners.command.SubCommand;
import me.selsarel.upgradeablespawners.command.argument.Argument;
import me.selsarel.upgradeablespawners.command.argument.ArgumentType;
import me.selsarel.upgradeablespawners.config.MenuEntry;
import me.selsarel.upgradeablespawners.menu.Menu;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MenuCommand extends SubCommand {

    private final BaseCommand commandHandler;
    /**
     * Shortcut names are copied from the handler and sorted at construction, and first-argument
     * completions draw on this list.
     */
    protected final List<String> shortcuts = new ArrayList<>();

    protected MenuCommand(BaseCommand commandHandler) {
        // The console may run it with a player option; execute turns it away otherwise.
        super("menu", true);

        shortcuts.addAll(commandHandler.getMenuEntryNames());
        shortcuts.sort(String::compareTo);

        this.commandHandler = commandHandler;
        // Both arguments are text and optional, and the second one only suggests the literal args
        // template.
        super.addArguments(new Argument(ArgumentType.TEXT, "menu") {
                    @Nullable
                    @Override
                    protected final List<String> getCompletions(@NotNull String string) {
                        return SubCommand.suggestMatches(string, shortcuts);
                    }
                }.makeOptional(false),
                new Argument(ArgumentType.TEXT, "args") {
                    @Override
                    protected final List<String> getCompletions(@NotNull String string) {
                        return SubCommand.suggestMatches(string, new String[]{"args:{player:<player>,silent:false}"});
                    }
                }.makeOptional(false));
    }

    @Override
    public final boolean execute(@NotNull CommandSender commandSender, String[] args) {
        // With no arguments the sender must be a player and gets the entry menu; if the future
        // completes with null, nothing opens.
        if (args.length == 0) {
            if (requirePlayer(commandSender)) {
                var result = this.getMenuEntry((Player) commandSender);
                result.thenAccept(menu -> {
                    if (menu == null) return;

                    // make sure it runs synchronously
                    Bukkit.getScheduler().runTask(SpawnerPluginCore.getInstance().getPlugin(), menu::scheduleOpen);
                });
            } else {
                return false;
            }

            return true;
        }

        Player player = null;
        int last = args.length - 1;

        // The labelled block only lets option parsing leave early with break once the token has
        // been used.
        loop: {
            // Only the last argument is checked for options, so the token must come after the
            // shortcut name.
            if (args[last].startsWith("args:{")) {
                if (!this.checkPermission(commandSender, SpawnerPluginCore.getInstance().getPermissionPrefix() + ".admin.menu")) {
                    return false;
                }

                try {
                    // The six characters "args:{" and the closing brace are cut off, so
                    // "args:{player:Name,silent:true}" yields the pairs "player:Name" and
                    // "silent:true".
                    String[] options = args[last].substring(6, args[last].length() - 1).split(",");
                    int length = options.length;

                    for (int i = 0; i < length; ++i) {
                        String pair = options[i];
                        // A pair without a colon gives -1 here, and substring(0, -1) then throws a
                        // StringIndexOutOfBoundsException, which the catch turns into the usage
                        // message. A bare "args:{" fails the same way at the cut above.
                        int separator = pair.indexOf(":");
                        String type = pair.substring(0, separator);
                        String content = pair.substring(separator + 1);
                        if (type.equals("player")) {
                            // getPlayerExact finds only an online player with exactly that name;
                            // anyone else ends the command with general.player-not-exist.
                            player = Bukkit.getPlayerExact(content);
                            if (player == null) {
                                SpawnerPluginCore core = SpawnerPluginCore.getInstance();
                                core.messages.sendToSenderWithPlaceholder(commandSender, "general.player-not-exist", "{player}", content);
                                return false;
                            }
                        } else {
                            // Any key other than player or silent is rejected, so one unknown key
                            // aborts the whole command.
                            if (!type.equals("silent")) {
                                SpawnerPluginCore core = SpawnerPluginCore.getInstance();
                                core.messages.sendPrefixed(commandSender, ChatColor.RED + "Unregonized option: " + type);
                                return false;
                            }

                            Boolean.parseBoolean(content);
                        }
                    }
                } catch (IndexOutOfBoundsException ex) {
                    SpawnerPluginCore core = SpawnerPluginCore.getInstance();
                    core.messages.sendPrefixed(commandSender, ChatColor.RED + "Invalid args: " + args[last] + " Example usage: args:{player:name,silent:true}");
                    return false;
                }

                // The option token is dropped, so the rest of the method sees only the shortcut
                // and its arguments.
                args = Arrays.copyOfRange(args, 0, args.length - 1);
                break loop;
            }
        }

        // Without a player option, the sender itself must pass requirePlayer.
        if (player == null && !this.requirePlayer(commandSender)) {
            return false;
        }

        // Without a player option the sender is the target.
        Player target = player != null ? player : (Player) commandSender;
        // Only the options were given: the entry menu opens for the target, as without arguments.
        if (args.length == 0) {
            // The recursive call gets an empty array and takes the first branch, so it cannot
            // reach this line again.
            return this.execute(target, args);
        }

        MenuEntry shortcut = this.commandHandler.getMenuEntry(args[0]);

        // given args refer to a non existing shortcut
        // there might be a fallback to the entry point
        if (shortcut == null) {
            // The lambda needs an effectively final copy of args, since args may have been
            // reassigned above.
            String[] finalArgs = args;
            getFallbackMenuEntry(target).thenAccept(menu -> {
                // A null fallback reports menu.invalid with the unknown name as {shortcut}; a
                // non-null one opens through the scheduler like the other paths.
                if (menu == null) {
                    SpawnerPluginCore core = SpawnerPluginCore.getInstance();
                    core.messages.sendToSenderWithPlaceholders(commandSender, "menu.invalid", new String[]{"{shortcut}"}, new String[]{finalArgs[0]});
                } else {
                    Bukkit.getScheduler().runTask(SpawnerPluginCore.getInstance().getPlugin(), menu::scheduleOpen);
                }
            });

            return true;
        }

        Arrays.copyOfRange(args, 1, args.length);
        // A failure of the shortcut's future is logged through the core's error method, and the
        // command has already returned true.
        shortcut.getMenuResult(target).thenAccept(menu -> {
            if (menu == null) {
                return;
            }

            // moving to sync
            Bukkit.getScheduler().runTask(SpawnerPluginCore.getInstance().getPlugin(), menu::scheduleOpen);
        }).exceptionally(ex -> {
            SpawnerPluginCore.getInstance().error("Failed to get menu entry point.", ex);
            return null;
        });

        return true;
    }

    /**
     * Menu opened for the player when no shortcut is given. Completing with null opens nothing.
     */
    protected abstract CompletableFuture<Menu> getMenuEntry(Player player);

    /**
     * Used when the first argument names no known shortcut; completing with null makes the command
     * report menu.invalid.
     */
    protected abstract CompletableFuture<Menu> getFallbackMenuEntry(Player player);
}
