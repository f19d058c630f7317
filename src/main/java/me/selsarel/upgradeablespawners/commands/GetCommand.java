/*
 * Gives the player a chosen number of spawner items built from the configured default entity type
 * and current levels, and charges the configured per-item cost multiplied by that number. The
 * command checks the player's placed-spawner count against their permission limit, reads the
 * optional amount, asks for confirmation and checks the balance when the cost is nonzero, hands
 * over the items and then withdraws the money. The withdrawal is the last step, after the items
 * have been given.
 */
package me.selsarel.upgradeablespawners.commands;

import java.util.ArrayList;
import java.util.UUID;

import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.database.model.player.PlayerContext;
import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.command.SubCommand;
import me.selsarel.upgradeablespawners.command.argument.Argument;
import me.selsarel.upgradeablespawners.command.argument.ArgumentType;
import me.selsarel.upgradeablespawners.core.format.EconomyFormat;
import me.selsarel.upgradeablespawners.core.api.exception.checked.CheckedSpawnerException;
import me.selsarel.upgradeablespawners.util.ItemUtils;
import me.selsarel.upgradeablespawners.util.PlayerUtils;
import me.selsarel.upgradeablespawners.spawnerdata.SpawnerUtils;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GetCommand extends SubCommand {

  public GetCommand() {
    super("get", false);

    // The amount argument is optional, and the confirm argument sits after it.
    addArguments(
        new Argument(ArgumentType.NUMBER, "amount").makeOptional(false), Argument.CONFIRM_ARGUMENT);
  }

  @Override
  public final boolean execute(@NotNull CommandSender sender, @NotNull String[] args) {
    Player player = (Player) sender;
    int max = PlayerUtils.getPermissionLimit(player, "uspawners.spawners");

    PlayerContext playerData = UpgradeableSpawners.getPlugin().getDatabase().getPlayer(player);

    // The limit counts spawners already placed, not the amount requested, and uses >=. With max 5,
    // a player who has placed 5 is refused.
    if (playerData.getSpawnerCount() >= max) {
      messages.send(player, "creation.max", "{max}", String.valueOf(max));
      return false;
    }

    double cost =
        UpgradeableSpawners.getPlugin().getConfiguration().getDouble("spawner.item.cost");

    @Nullable Integer value;

    try {
      // Argument 0 is the amount. A parse failure ends the command before anything is charged.
      value = (Integer) this.getArgumentValue(sender, args, 0);

    } catch (CheckedSpawnerException error) {
      return false;
    }

    int amount;
    // When no amount is given, one item is given and the cost stays the single-item cost.
    if (value == null) {
      amount = 1;

    } else {
      // Values below 1 are raised to 1. With a cost of 100, an amount of 3 charges 300, and an
      // amount of -2 gives 1 item for 100.
      amount = Math.max(1, value);
      cost *= amount;
    }

    UUID user = player.getUniqueId();

    // A zero cost skips both the confirmation prompt and the balance check.
    if (cost != 0) {
      // While confirm returns false, the command ends before any item is given or money withdrawn.
      // The suggested command always names the amount, so "confirm" lands on the confirm argument.
      if (!confirm(
          sender,
          args,
          new String[] {"{fullcmd}", "{costs}", "{amount}"},
          new String[] {getDisplayName(sender) + " " + amount + " confirm", EconomyFormat.format(cost), String.valueOf(amount)})) {
        return false;
      }

      if (!UpgradeableSpawners.getPlugin().getEconomyIntegration().has(user, cost)) {
        messages.send(player, "general.cant-afford", "{cost}", EconomyFormat.format(cost));
        return false;
      }
    }

    PlayerInventory inventory = player.getInventory();

    // The item carries the player's UUID string and registry name, the default entity type, an
    // empty list and the current level map. A false result from giveItems leads to the success
    // message and a true result to the dropped message.
    if (!ItemUtils.giveItems(
        inventory,
        SpawnerUtils.createSpawnerItem(
            user.toString(),
            SpawnerPluginCore.getInstance().getUserRegistry().getPlayerName(user),
            UpgradeableSpawners.getPlugin().getConfiguration().getDefaultEntityType(),
            new ArrayList<>(),
            UpgradeableSpawners.getPlugin().getConfiguration().getCurrentLevels(),
            0,
            0L),
        amount)) {
      messages.send(
          player,
          "get.success",
          new String[] {"{cost}", "{amount}"},
          new String[] {EconomyFormat.format(cost), String.valueOf(amount)});

    } else {
      messages.send(
          player,
          "get.dropped",
          new String[] {"{cost}", "{amount}"},
          new String[] {EconomyFormat.format(cost), String.valueOf(amount)});
    }

    // The charge applies in both message branches. It is also called when the cost is 0.
    UpgradeableSpawners.getPlugin().getEconomyIntegration().withdraw(user, cost);
    return true;
  }
}
