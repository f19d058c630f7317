/*
 * Defines the root "uspawners" command and registers the get, list, confirm-teleport and admin
 * subcommands under it. The public constructor serves the main registration. createAliasCommand
 * uses the private constructor to build an alias that receives this command's existing subcommand
 * map and menu command, so typing the alias reaches the same subcommand instances.
 */
package me.selsarel.upgradeablespawners.commands.main;

import java.util.Map;

import me.selsarel.upgradeablespawners.commands.GetCommand;
import me.selsarel.upgradeablespawners.commands.ListCommand;
import me.selsarel.upgradeablespawners.commands.admin.AdminCommand;
import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.commands.BaseCommand;
import me.selsarel.upgradeablespawners.commands.ConfirmTeleportCommand;
import me.selsarel.upgradeablespawners.command.SubCommand;

import org.bukkit.plugin.java.JavaPlugin;

public final class UspawnersCommand extends BaseCommand {

  public UspawnersCommand(JavaPlugin plugin, String name, String displayName) {
    super(plugin, name, displayName, "uspawners", null);
  }

  private UspawnersCommand(
      String name,
      String displayName,
      Map<String, SubCommand> commands,
      SubCommand menuCommand) {
    // The plugin is taken from the core singleton rather than passed in, and the subcommands
    // already built are handed to the base.
    super(
        SpawnerPluginCore.getInstance().getPlugin(),
        name,
        displayName,
        "uspawners",
        null,
        commands,
        menuCommand);
  }

  @Override
  public final BaseCommand createAliasCommand(String alias) {
    // The alias serves as both the name and the display name.
    return new UspawnersCommand(alias, alias, getSubCommands(), getMenuCommand());
  }

  @Override
  public final void registerCommands() {
    addSubCommands(
        new GetCommand(),
        new ListCommand(),
        new ConfirmTeleportCommand(),
        new AdminCommand());
  }
}
