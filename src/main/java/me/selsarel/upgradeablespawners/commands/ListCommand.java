/*
 * Connects the plugin's database and spawner menu to the shared list-subcommand flow, guarded by
 * the admin list permission. Player data for the sender and the target is loaded through the
 * database's asynchronous lookup. The resulting sessions and the target's spawner map are then
 * shown in a menu.
 */
package me.selsarel.upgradeablespawners.commands;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.command.list.ListSubcommand;
import me.selsarel.upgradeablespawners.core.api.model.Coordinate;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;
import me.selsarel.upgradeablespawners.gui.spawner.PlayerSpawnersMenu;

import org.bukkit.World;
import org.jetbrains.annotations.Nullable;

public final class ListCommand extends ListSubcommand {

  public ListCommand() {
    super("uspawners.admin.command.list");
  }

  @Override
  protected final CompletableFuture<? extends PlayerSession> loadPlayerData(UUID user) {
    return UpgradeableSpawners.getPlugin().getDatabase().getPlayerAsync(user);
  }

  @Override
  protected final void openMenu(
      PlayerSession sender,
      PlayerSession target,
      Map<Integer, ? extends Coordinate> spawners,
      @Nullable World world) {
    // The menu gets a null third argument and is scheduled to open rather than opened directly.
    new PlayerSpawnersMenu(sender, target, null, spawners).scheduleOpen();
  }
}
