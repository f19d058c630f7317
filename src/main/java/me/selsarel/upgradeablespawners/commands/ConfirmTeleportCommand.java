/*
 * Lets a player skip the wait of the teleport stored as the previous destination in their session.
 * Senders are first checked by requirePlayer, and a session without a stored destination gets the
 * confirmtp.none info and a false result.
 */
package me.selsarel.upgradeablespawners.commands;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.command.SubCommand;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;
import me.selsarel.upgradeablespawners.teleport.TeleportTask;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public final class ConfirmTeleportCommand extends SubCommand {

    public ConfirmTeleportCommand() {
        super("confirmtp", null, false);
    }

    @Override
    public final boolean execute(@NotNull CommandSender commandSender, String[] args) {
        if (!requirePlayer(commandSender)) {
            return false;
        }

        Player player = (Player) commandSender;
        SpawnerPluginCore core = SpawnerPluginCore.getInstance();
        PlayerSession session = core.database.getPlayerData(player);
        TeleportTask destination = session.getPreviousDestination();
        if (destination == null) {
            core.messages.sendInfo(player, "confirmtp.none");
            return false;
        }

        // The stored task is reached only through the session; nothing is stored or cleared here.
        destination.skipWait();
        return true;
    }
}
