/*
 * Groups the administrative subcommands under "admin", behind the admin command permission:
 * importing from another plugin, showing a player's spawner ids, teleporting to a spawner by id,
 * moving data between MySQL and SQLite, giving spawner items with chosen levels, and reload, about
 * and permission listing. All of them are registered in onInitialize as anonymous or existing
 * SubCommand instances, each with its arguments attached in the same expression. Player and
 * spawner-location lookups return futures, so their messages arrive after execute has already
 * returned true. The teleport itself is passed back to the server's main thread through the
 * scheduler.
 */
package me.selsarel.upgradeablespawners.commands.admin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.data.MobEntry;
import me.selsarel.upgradeablespawners.data.SpawnerConfig;
import me.selsarel.upgradeablespawners.data.UpgradeLevel;
import me.selsarel.upgradeablespawners.data.UpgradeType;
import me.selsarel.upgradeablespawners.database.SpawnerDatabase;
import me.selsarel.upgradeablespawners.database.SqlSpawnerDatabase;
import me.selsarel.upgradeablespawners.database.SqlSpawnerDatabase.DatabaseType;
import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.commands.AboutCommand;
import me.selsarel.upgradeablespawners.commands.ListPermsCommand;
import me.selsarel.upgradeablespawners.commands.ReloadCommand;
import me.selsarel.upgradeablespawners.command.SubCommand;
import me.selsarel.upgradeablespawners.command.argument.Argument;
import me.selsarel.upgradeablespawners.command.argument.ArgumentType;
import me.selsarel.upgradeablespawners.core.importing.PluginImporter;
import me.selsarel.upgradeablespawners.core.api.exception.checked.CheckedSpawnerException;
import me.selsarel.upgradeablespawners.core.player.PlayerRecord;
import me.selsarel.upgradeablespawners.util.ItemUtils;
import me.selsarel.upgradeablespawners.util.TextUtils;
import me.selsarel.upgradeablespawners.importer.SpawnerImporter;
import me.selsarel.upgradeablespawners.spawnerdata.SpawnerUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdminCommand extends SubCommand {

  public AdminCommand() {
    super("admin", "uspawners.admin.command", true);
  }

  @Override
  protected final void onInitialize() {

    addSubCommands(
        new SubCommand("import", true) {

          @Override
          public final boolean execute(@NotNull CommandSender sender, @NotNull String[] args) {
            // Argument 0 is looked up exactly as typed. It is lowercased only afterwards, for the
            // comparison with the supported name.
            String target = args[0];

            Plugin plugin = Bukkit.getPluginManager().getPlugin(target);

            if (plugin == null) {
              SpawnerPluginCore.getInstance().messages.sendRaw(
                  sender,
                  ChatColor.RED.toString()
                      + "Plugin "
                      + target
                      + " is not enabled. The plugin needs to be enabled in order to process the import.");

              return false;
            }

            target = TextUtils.toLower(target);

            // Because of the lowercasing, "EpicSpawners" in any letter case selects the importer.
            // Every other enabled plugin gets the unsupported message.
            if ("epicspawners".equals(target)) {
              PluginImporter importer = new SpawnerImporter(plugin, sender);
              importer.importData();
              return true;

            } else {
              SpawnerPluginCore.getInstance().messages.sendRaw(
                  sender,
                  ChatColor.RED.toString()
                      + "Plugin "
                      + plugin.getName()
                      + " isn't supported yet for import.");
              return false;
            }
          }
        }.addArguments(
            new Argument(ArgumentType.TEXT, "plugin") {

              @Override
              protected final List<String> getCompletions(@NotNull String arg) {
                // Completion offers only the one supported plugin name.
                return SubCommand.suggestMatches(
                    arg,
                    new String[] {
                      "epicspawners",
                    });
              }
            }),
        new SubCommand("player", true) {

          @Override
          public final boolean execute(@NotNull CommandSender sender, @NotNull String[] args) {
            PlayerRecord target;

            try {
              // Argument 0 is resolved to a player record. If resolution fails, the command ends
              // without querying the database.
              target = (PlayerRecord) this.getArgumentValue(sender, args, 0);

            } catch (CheckedSpawnerException error) {
              return false;
            }

            // The lookup is asynchronous. This execute returns true at once, and the count and id
            // list are sent when the future completes.
            UpgradeableSpawners.getPlugin()
                .getDatabase()
                .getPlayerAsync(target.getUID())
                .thenAccept(
                    (player) -> {
                      messages.sendRaw(
                          sender,
                          ChatColor.GRAY.toString()
                              + "The player "
                              + target.getName()
                              + " has "
                              + ChatColor.DARK_AQUA
                              + player.getSpawnerCount()
                              + ChatColor.GRAY
                              + " placed spawners. Spawner-Ids: "
                              + ChatColor.DARK_AQUA
                              + Arrays.toString(player.getSpawnerIds().toArray()));

                      // The hint points to the teleport subcommand registered next.
                      sender.sendMessage(
                          ChatColor.GRAY.toString()
                              + "You can use /USpawners admin teleport <id> to teleport to a upgradeable spawner.");
                    });

            return true;
          }
        }.addArguments(new Argument(ArgumentType.PLAYER)),
        new SubCommand("teleport", false) {

          @Override
          public final boolean execute(@NotNull CommandSender sender, @NotNull String[] args) {
            Integer id;

            try {
              // Argument 0 is the numeric spawner id.
              id = (Integer) this.getArgumentValue(sender, args, 0);

            } catch (CheckedSpawnerException error) {
              return false;
            }

            UpgradeableSpawners.getPlugin()
                .getDatabase()
                .getSpawnerLocation(id)
                .thenAccept(
                    (loc) -> {
                      // A null location means the database found no spawner with this id in the
                      // configured worlds. Nothing is scheduled in that case.
                      if (loc == null) {
                        messages.sendRaw(
                            sender,
                            ChatColor.RED.toString()
                                + "There's no spawner with the id "
                                + ChatColor.DARK_RED.toString()
                                + id.intValue()
                                + ChatColor.RED.toString()
                                + " in configured worlds.");
                        return;
                      }

                      // The callback of the future may not run on the main thread, so the teleport
                      // is handed to Bukkit's scheduler, which runs it there.
                      Bukkit.getScheduler()
                          .runTask(
                              UpgradeableSpawners.getPlugin(),
                              () -> {
                                Player player = (Player) sender;

                                // teleport returns false when another plugin cancels the teleport
                                // event, which leads to the cancellation message.
                                if (player.teleport(loc)) {
                                  messages.sendRaw(
                                      sender,
                                      ChatColor.GRAY.toString()
                                          + "Successfully teleported to spawner. Id: "
                                          + ChatColor.DARK_AQUA
                                          + id.intValue());

                                } else {
                                  messages.sendRaw(
                                      sender,
                                      ChatColor.RED.toString()
                                          + "Teleportation cancelled by 3rd party plugin.");
                                }
                              });
                    });

            return true;
          }
        }.addArguments(new Argument(ArgumentType.NUMBER, "spawner-id")),
        new SubCommand("migratedb", true) {

          @Override
          public final boolean execute(@NotNull CommandSender sender, @NotNull String[] args) {
            SpawnerDatabase database = UpgradeableSpawners.getPlugin().getDatabase();

            String target = args[0];

            SqlSpawnerDatabase newDB = new SqlSpawnerDatabase();

            DatabaseType type;
            // The target type is compared case-insensitively. Migrating to the type already in use
            // is refused before any connection is made.
            if (target.equalsIgnoreCase("mysql")) {
              if (database.getStorage() == DatabaseType.MYSQL) {
                messages.sendRaw(
                    sender,
                    ChatColor.RED.toString()
                        + "You're already using MySQL. First, please disable it in the configuration and restart your server.");
                return false;

              } else {
                type = DatabaseType.MYSQL;
              }

            } else if (target.equalsIgnoreCase("sqlite")) {
              if (database.getStorage() == DatabaseType.SQLITE) {
                messages.sendRaw(sender, ChatColor.RED.toString() + "You're already using SQLite.");
                return false;

              } else {
                type = DatabaseType.SQLITE;
              }

            } else {
              messages.sendRaw(
                  sender,
                  ChatColor.RED.toString() + "Please specify a valid database type: mysql, sqlite");
              return false;
            }

            // connect to new db
            messages.sendRaw(sender, "Connecting to new database...");

            // The configuration is reloaded before the new database connects.
            SpawnerConfig.reloadAll();

            // Catching Throwable means any failure during setStorage or connect, including errors,
            // aborts the migration. The failure is logged, the admin gets the exception message,
            // and nothing is loaded or copied.
            try {
              newDB.setStorage(type);
              newDB.connect();

            } catch (Throwable ex) {
              SpawnerPluginCore.getInstance().error("Failed to convert db.", ex);
              messages.sendRaw(
                  sender,
                  ChatColor.RED.toString()
                      + "Failed to connect to the database. Please make sure your credentials and database settings are correct: "
                      + ex.getMessage());

              return false;
            }

            // load data
            messages.sendRaw(sender, ChatColor.GRAY.toString() + "Loading data...");
            // The current database loads all its data before copyFrom, so the copy has the full
            // data set to work from.
            database.loadAll();

            // set data
            newDB.copyFrom(database);

            // save data
            messages.sendRaw(sender, ChatColor.GRAY.toString() + "Saving data in new database.");
            // Written only after the copy has finished; not ready also closes its connections.
            newDB.setReady(false);

            // The running plugin keeps using the old database; the new type only takes effect
            // after a configuration change and a restart, as the final message says.
            SpawnerPluginCore.getInstance().info("DB conversion complete.");
            Bukkit.getScheduler()
                .runTaskAsynchronously(
                    UpgradeableSpawners.getPlugin(),
                    () ->
                        messages.sendRaw(
                            sender,
                            ChatColor.GREEN.toString()
                                + "Conversion completed, please enable the new database type ("
                                + newDB.getStorage().toString()
                                + ") in the configuration file and restart your server."));

            return true;
          }
        }.addArguments(
            new Argument(ArgumentType.TEXT, "mysql | sqlite") {

              @Override
              protected final List<String> getCompletions(@NotNull String input) {
                // Only the type not currently in use is suggested. On MySQL the single suggestion
                // is "sqlite", and otherwise it is "mysql".
                return SubCommand.suggestMatches(
                    input,
                    new String[] {
                      UpgradeableSpawners.getPlugin().getDatabase().getStorage()
                              == DatabaseType.MYSQL
                          ? "sqlite"
                          : "mysql",
                    });
              }
            }),
        new SubCommand("give", true) {

          @Override
          public final boolean execute(@NotNull CommandSender sender, @NotNull String[] args) {
            Player player;

            try {
              // Argument 0 is the recipient.
              player = (Player) this.getArgumentValue(sender, args, 0);

            } catch (CheckedSpawnerException error) {
              return false;
            }

            SpawnerConfig config = UpgradeableSpawners.getPlugin().getConfiguration();

            EntityType entityType;
            try {
              // Argument 1 is the entity type.
              entityType = (EntityType) this.getArgumentValue(sender, args, 1);
            } catch (CheckedSpawnerException error) {
              return false;
            }

            MobEntry type =
                UpgradeableSpawners.getPlugin()
                    .getConfiguration()
                    .getEntity(entityType, true);

            // A null entry means the entity type is not enabled in entities.yml, so no item is
            // built.
            if (type == null) {
              messages.sendRaw(
                  sender,
                  ChatColor.RED.toString()
                      + "The entity type "
                      + entityType.toString()
                      + " isn't enabled in entities.yml. List of possible entity types: https://hub.spigotmc.org/javadocs/spigot/org/bukkit/entity/EntityType.html");
              return false;
            }

            @Nullable Integer amount;
            try {
              // Argument 2 is the optional amount.
              amount = (Integer) this.getArgumentValue(sender, args, 2);
            } catch (CheckedSpawnerException error) {
              return false;
            }

            // The current levels are copied into a new HashMap, so overrides from this command do
            // not change the configuration's own map.
            Map<UpgradeType, UpgradeLevel> levels = new HashMap<>(config.getCurrentLevels());

            // Level arguments are read only when an amount is given. Without one, a single item
            // with the current levels is given.
            if (amount == null) {
              amount = 1;

            } else {
              // Arguments from index 3 onward are matched to UpgradeType.values() in declaration
              // order, so that enum order must line up with the level argument list below. For
              // example, "Steve ZOMBIE 2 4" sets the first upgrade type to level 4; parseLevel
              // then finds index 4 empty and the loop stops.
              int index = 3;
              for (UpgradeType value : UpgradeType.values()) {
                try {
                  if (!this.parseLevel(levels, value, sender, args, index++)) {
                    break;
                  }

                } catch (CheckedSpawnerException error) {
                  return false;
                }
              }
            }

            // When an admin gives items to someone else, the admin also gets a confirmation. A
            // self-give sends only the recipient message.
            if (!player.equals(sender)) {
              messages.send(
                  sender,
                  "give.success.sender",
                  new String[]{"{amount}", "{player}"},
                  new String[]{String.valueOf(amount), player.getName()});
            }

            UUID uniqueId = player.getUniqueId();
            PlayerInventory inventory = player.getInventory();
            String targetName = uniqueId.toString();
            String playerName =
                SpawnerPluginCore.getInstance()
                    .getUserRegistry()
                    .getPlayerName(uniqueId);

            // As in the get command, a false result from giveItems leads to the success message
            // and a true result to the dropped message.
            if (!ItemUtils.giveItems(
                inventory,
                SpawnerUtils.createSpawnerItem(
                    targetName, playerName, type.entityType, new ArrayList<>(), levels, 0, 0L),
                amount)) {
              messages.send(
                  player,
                  "give.success.target",
                  "{amount}",
                  String.valueOf(amount));

            } else {
              messages.send(
                  player,
                  "give.dropped",
                  "{amount}",
                  String.valueOf(amount));
            }

            return true;
          }

          // Returns false only when the argument at index is missing, which ends the caller's
          // loop. If an id has no exact level, the map keeps the current level for that type and
          // parsing still continues. An unparsable value throws, and the caller then aborts the
          // whole give.
          private boolean parseLevel(
              Map<UpgradeType, UpgradeLevel> levels,
              UpgradeType t,
              CommandSender sender,
              String[] args,
              int index)
              throws CheckedSpawnerException {
            Integer id = (Integer) this.getArgumentValue(sender, args, index);
            if (id == null) {
              return false;
            }

            SpawnerConfig config = UpgradeableSpawners.getPlugin().getConfiguration();

            UpgradeLevel level = config.getExactLevel(t, id);
            if (level != null) {
              levels.put(t, level);
            }

            return true;
          }
        }.addArguments(
            new Argument(ArgumentType.OFFLINE_PLAYER),
            new Argument(ArgumentType.ENTITY_TYPE) {

              @Override
              @Nullable
              protected final List<String> getCompletions(@NotNull String input) {
                // Completions list the names of the entities in the configuration, not every
                // Bukkit entity type.
                return SubCommand.suggestMatches(
                    input,
                    UpgradeableSpawners.getPlugin()
                        .getConfiguration()
                        .getEntities()
                        .stream()
                        .map(MobEntry::getEntityName)
                        .collect(Collectors.toList()));
              }
            },
            (new Argument(ArgumentType.NUMBER, "amount")).makeOptional(false),
            (new Argument(ArgumentType.NUMBER, "level-interval")).makeOptional(false),
            (new Argument(ArgumentType.NUMBER, "level-period-amount")).makeOptional(false),
            (new Argument(ArgumentType.NUMBER, "level-range")).makeOptional(false),
            (new Argument(ArgumentType.NUMBER, "level-nearby-entities")).makeOptional(false),
            (new Argument(ArgumentType.NUMBER, "level-spawn-amount")).makeOptional(false)),
        new ReloadCommand() {

          // After a reload, the entity definitions are loaded again as well.
          @Override
          protected final void afterReload() {
            UpgradeableSpawners.getPlugin().getConfiguration().loadEntities();
          }
        },
        new AboutCommand(),
        new ListPermsCommand());
  }

  /**
   * The admin command does no work itself. Its subcommands handle every action.
   */
  @Override
  public final boolean execute(@NotNull CommandSender sender, String[] args) {
    return false;
  }
}
