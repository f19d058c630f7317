/*
 * Gathers the server-specific calls for teleporting, disabling mob AI and fetching chunks behind
 * one interface, so callers work the same whether or not the server has asynchronous versions;
 * supportsAsyncChunks tells which.
 */
package me.selsarel.upgradeablespawners.core.server;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.event.player.PlayerTeleportEvent;

public interface ServerAdapter {
    CompletableFuture<Boolean> teleportAsync(Entity entity, Location location, PlayerTeleportEvent.TeleportCause cause);
    void disableMobAi(Mob mob);
    CompletableFuture<Chunk> getChunkAsync(World world, int x, int z);
    void loadChunkAsync(World world, int x, int z, boolean gen, Consumer<Chunk> consumer);
    String getName();
    boolean supportsAsyncChunks();
}
