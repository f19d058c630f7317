/*
 * Runs the "list" subcommand. It works out whose spawners to show: the sender, or a named player
 * if the sender holds the permission. It loads that player's session through loadPlayerData and
 * takes the spawner coordinates from it. It then calls openMenu on the main server thread with
 * both the viewer's session and the target's session. A failure in either asynchronous stage is
 * logged through the core's error method, not reported to the sender.
 */
package me.selsarel.upgradeablespawners.command.list;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.command.SubCommand;
import me.selsarel.upgradeablespawners.command.argument.Argument;
import me.selsarel.upgradeablespawners.command.argument.ArgumentType;
import me.selsarel.upgradeablespawners.core.api.exception.checked.CheckedSpawnerException;
import me.selsarel.upgradeablespawners.core.api.spawner.SpawnerRegistry;
import me.selsarel.upgradeablespawners.core.api.model.Coordinate;
import me.selsarel.upgradeablespawners.core.player.PlayerRecord;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ListSubcommand extends SubCommand {
    /**
     * Permission needed to list another player's spawners; listing your own needs no check here.
     */
    private final String listPermission;

    public ListSubcommand(String othersPerm) {
        super("list", false);
        this.listPermission = othersPerm;
        // This single player argument is read back at index 0 in execute.
        addArguments(new Argument(ArgumentType.PLAYER).makeOptional(false));
    }

    @Override
    public final boolean execute(@NotNull CommandSender sender, String[] args) {
        // Precondition: the sender must be a Player, or this cast throws ClassCastException.
        Player player = (Player) sender;

        PlayerRecord basicPlayerData;
        try {
            // A CheckedSpawnerException while resolving the argument ends the command with false;
            // a null result means no player was named.
            basicPlayerData = (PlayerRecord) getArgumentValue(sender, args, 0);
        } catch (CheckedSpawnerException ignored) {
            return false;
        }

        UUID target;
        if (basicPlayerData == null) {
            target = player.getUniqueId();
        } else {
            // Naming any player, even yourself, requires listPermission; otherwise the
            // no-permission message is sent with {permission} filled in.
            if (!player.hasPermission(listPermission)) {
                SpawnerPluginCore.getInstance().messages
                        .send(sender, "general.no-permission", "{permission}",
                                listPermission);
                return false;
            }

            target = basicPlayerData.getUID();
        }

        // This callback may run off the main thread, so openMenu is always scheduled with runTask.
        loadPlayerData(target).thenAccept(playerData -> {
            // Assumes the session from loadPlayerData also implements SpawnerRegistry, or this
            // cast fails inside the future and reaches the exceptionally handler.
            SpawnerRegistry coordinatesHolder = (SpawnerRegistry) playerData;

            SpawnerPluginCore controller = SpawnerPluginCore.getInstance();

            // When isEnabled is false, coordinates are fetched with getSpawnersAsync and the
            // sender is told they are being retrieved; otherwise getSpawners is read directly.
            if (!coordinatesHolder.isEnabled()) {
                messages.send(player, "list" +
                                ".retrieving",
                        "{player}",
                        SpawnerPluginCore.getInstance().getUserRegistry().getPlayerName(target)
                );

                coordinatesHolder.getSpawnersAsync().thenAccept(map ->
                        Bukkit.getScheduler().runTask(controller.getPlugin(), () -> {
                            openMenu(controller.database.getPlayerData(player), playerData, map, null);
                        })).exceptionally(e -> {
                    SpawnerPluginCore.getInstance().error("Failed to open list menu " +
                            "for " +
                            "player.", e);
                    return null;
                });

                // Without this return, the direct getSpawners path below would also open a menu.
                return;
            }

            Bukkit.getScheduler().runTask(SpawnerPluginCore.getInstance().getPlugin(), () ->
                    openMenu(controller.database.getPlayerData(player), playerData,
                            coordinatesHolder.getSpawners(), null));
        }).exceptionally(ex -> {
            SpawnerPluginCore.getInstance().error("Error while executing list command.", ex);
            return null;
        });

        // Returns true once the asynchronous work starts; a later load failure does not change the
        // result.
        return true;
    }

    protected abstract CompletableFuture<? extends PlayerSession> loadPlayerData(UUID target);

    protected abstract void openMenu(
            PlayerSession viewerSession, PlayerSession playerData,
            Map<Integer, ? extends Coordinate> coordinates, @Nullable World world);
}
