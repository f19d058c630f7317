/*
 * Each method fetches the plugin's database anew through UpgradeableSpawners.getPlugin() and
 * passes its argument straight through. It returns the database's answer unchanged and keeps no
 * state of its own.
 */
package me.selsarel.upgradeablespawners.listener;

import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.database.model.player.PlayerContext;
import me.selsarel.upgradeablespawners.database.model.spawner.SpawnerWorld;
import me.selsarel.upgradeablespawners.spawner.SpawnerImpl;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Static access to the plugin's spawner database for the listeners.
 */
public final class SpawnerLoader {

    /**
     * Private, so the class is used only through its static methods.
     */
    private SpawnerLoader() {
    }

    /**
     * Hands the chunk to the database's chunk-load handling and returns nothing.
     */
    public static void loadChunk(Chunk chunk) {
        UpgradeableSpawners.getPlugin().getDatabase().onChunkLoad(chunk);
    }

    /**
     * Null when the database has no spawner at the block; the Location overload below behaves the
     * same for a position.
     */
    @Nullable
    public static SpawnerImpl getSpawnerAt(Block block) {
        return UpgradeableSpawners.getPlugin().getDatabase().getSpawnerAt(block);
    }

    @Nullable
    public static SpawnerImpl getSpawnerAt(Location location) {
        return UpgradeableSpawners.getPlugin().getDatabase().getSpawnerAt(location);
    }

    @Nullable
    public static SpawnerWorld getWorldData(World world) {
        return UpgradeableSpawners.getPlugin().getDatabase().getWorldData(world);
    }

    public static PlayerContext getPlayer(Player player) {
        return UpgradeableSpawners.getPlugin().getDatabase().getPlayer(player);
    }
}
