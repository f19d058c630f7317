/*
 * Lists which of the plugin's declared permissions a player argument holds, one page at a time.
 * Permission names are read from the plugin description once, in the constructor, and sorted. Each
 * run checks them against the resolved player, using the permission handler for names ending in
 * .<number> and hasPermission for the rest. It then pages the matching entries with the player's
 * name as {player}.
 */
package me.selsarel.upgradeablespawners.commands;

import java.util.ArrayList;
import java.util.List;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.api.exception.checked.CheckedSpawnerException;
import me.selsarel.upgradeablespawners.command.PagedCommand;
import me.selsarel.upgradeablespawners.command.argument.Argument;
import me.selsarel.upgradeablespawners.command.argument.ArgumentType;
import me.selsarel.upgradeablespawners.permission.PermissionLookup;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class ListPermsCommand extends PagedCommand {
    /**
     * Filled and sorted alphabetically once at construction, and never refreshed afterwards.
     */
    private final List<String> permissionNames = new ArrayList<>();

    public ListPermsCommand() {
        super("listperms", true, 10, "admin.listperms", new Argument(ArgumentType.OFFLINE_PLAYER));

        SpawnerPluginCore.getInstance().getPlugin().getDescription().getPermissions().forEach(perm -> {
            this.permissionNames.add(perm.getName());
        });

        permissionNames.sort(String::compareTo);
    }

    @Override
    public final boolean execute(@NotNull CommandSender commandSender, String[] args) {
        Player player;
        {
            try {
                // Any CheckedSpawnerException while resolving argument 0 ends the command with
                // false.
                player = (Player) this.getArgumentValue(commandSender, args, 0);
            } catch (CheckedSpawnerException ex) {
                return false;
            }

            assert player != null;
        }

        // Operators are turned away before the page is parsed, since they would pass every check.
        if (player.isOp()) {
            this.messages.sendPrefixed(commandSender, ChatColor.RED + "The player is Op and therefore has all permissions.");
            return false;
        }

        // The page number is argument 1, and -1 means it could not be used.
        int page = this.parsePage(commandSender, args, 1);
        if (page == -1) {
            return false;
        }

        List<String> perms = new ArrayList<>();
        PermissionLookup handler = SpawnerPluginCore.getInstance().getPermissionHandler();
        for (String s : this.permissionNames) {
            // support for permissions with minimum variables:
            // getting the number behind that permission automatically
            if (s.endsWith(".<number>")) {
                // ".<number>" is 9 characters long, so "spawners.limit.<number>" becomes
                // "spawners.limit" before the lookup.
                s = s.substring(0, s.length() - 9);

                int size;
                // A value of 0 counts as not held and is left out; a value of 5 is listed in
                // yellow as "spawners.limit.5".
                if ((size = handler.getPermissionValue(player, s)) != 0) {
                    perms.add(ChatColor.YELLOW + s + "." + size);
                }
            } else {
                if (player.hasPermission(s)) {
                    // Wildcard grants ending in ".*" are shown in red, and other held names in the
                    // default colour.
                    perms.add(s.endsWith(".*") ? ChatColor.RED + s : s);
                }
            }
        }

        sendPage(commandSender, page, perms, true, new String[]{"{player}"}, new String[]{player.getName()});
        return true;
    }

    @Override
    public final void sendEntry(@NotNull CommandSender commandSender, Object... objects) {
        commandSender.sendMessage(((String) objects[0]));
    }
}
