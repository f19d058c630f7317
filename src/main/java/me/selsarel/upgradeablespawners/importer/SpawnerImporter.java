/*
 * Imports EpicSpawners spawners into this plugin's database through the PluginImporter hooks.
 * prepareImport walks every spawner EpicSpawners reports and skips those with no world or in a
 * world the database has no data for. For each remaining spawner it looks up the placer's session,
 * picks an entity type, and stores a new SpawnerImpl with an empty list and a copy of the
 * configured current levels. Players are loaded from the database by createPlayer and written back
 * asynchronously by savePlayer, while finishImport does nothing.
 */
package me.selsarel.upgradeablespawners.importer;

import com.songoda.epicspawners.EpicSpawners;
import com.songoda.epicspawners.spawners.spawner.Spawner;
import com.songoda.epicspawners.spawners.spawner.SpawnerStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.logging.Level;

import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.core.importing.PluginImporter;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;
import me.selsarel.upgradeablespawners.database.model.player.PlayerContext;
import me.selsarel.upgradeablespawners.spawner.SpawnerImpl;
import me.selsarel.upgradeablespawners.database.model.spawner.SpawnerWorld;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.Plugin;

public final class SpawnerImporter extends PluginImporter {

    public SpawnerImporter(Plugin plugin, CommandSender executor) {
        super(plugin, executor);
    }

    /**
     * join waits for the asynchronous lookup, so this call blocks until the player is loaded.
     */
    @Override
    protected final PlayerSession createPlayer(UUID uuid) {
        // The cached context of an online owner, else the stored one, so the save keeps what it holds.
        return UpgradeableSpawners.getPlugin().getDatabase().getPlayerAsync(uuid).join();
    }

    @Override
    protected final void prepareImport() {
        // Each spawner has its own try block, so a failure costs only that spawner and the loop
        // moves on.
        for (Spawner spawner : EpicSpawners.getInstance().getSpawnerManager().getSpawners()) {
            try {
                // Spawners with no world are skipped silently, before their location is read.
                if (spawner.getWorld() == null) {
                    continue;
                }

                Location location = spawner.getLocation();
                // A null result means the database has no data for this world; such spawners are
                // skipped with a warning that names the world.
                SpawnerWorld world = UpgradeableSpawners.getPlugin().getDatabase().getWorldData(location.getWorld());

                if (world == null) {
                    log(Level.WARNING, "Tried to import spawner which is not in a uspawners world. " +
                            "You need to add world " + location.getWorld().getName() + " to config.");
                    continue;
                }

                log(Level.INFO, "Converting spawner: " + location.toString());
                // If getPlacedBy returns null, or the session is not a PlayerContext, the
                // exception thrown here ends this spawner in the catch block.
                PlayerContext spawnerPlayer = (PlayerContext)getPlayerData(spawner.getPlacedBy().getUniqueId());

                SpawnerStack stack;
                EntityType entityType;

                // Falls back to the configured default type when there is no first stack or that
                // stack lists no entities; otherwise the iterator's first entity is taken, so a
                // stack with several types keeps only one.
                if ((stack = spawner.getFirstStack()) != null) {
                    Iterator<EntityType> types;

                    if ((types = stack.getSpawnerData().getEntities().iterator()).hasNext()) {
                        entityType = types.next();
                    } else {
                        entityType = UpgradeableSpawners.getPlugin().getConfiguration().getDefaultEntityType();
                    }
                } else {
                    entityType = UpgradeableSpawners.getPlugin().getConfiguration().getDefaultEntityType();
                }

                // Levels are copied into a new HashMap, so changes to the spawner's map leave the
                // configuration's map untouched.
                SpawnerImpl converted = new SpawnerImpl(world, location, spawnerPlayer, UpgradeableSpawners.getPlugin().getConfiguration()
                        .getEntity(entityType, false),
                        new ArrayList<>(), new HashMap<>(UpgradeableSpawners.getPlugin().getConfiguration().getCurrentLevels()));

                UpgradeableSpawners.getPlugin().getDatabase().addSpawner(converted);
            } catch (Throwable e) {
                log(Level.WARNING, "Failed to import a spawner.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing is left to do after the loop, since prepareImport adds each spawner as it converts
     * it.
     */
    @Override
    protected final void finishImport() {

    }

    /**
     * Hands the session to savePlayerAsync without waiting for it; the cast throws
     * ClassCastException for any session that is not a PlayerContext.
     */
    @Override
    protected final void savePlayer(PlayerSession playerData) {
        UpgradeableSpawners.getPlugin().getDatabase().savePlayerAsync((PlayerContext)playerData);
    }
}
