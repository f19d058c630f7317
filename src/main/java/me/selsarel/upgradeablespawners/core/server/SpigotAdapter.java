/*
 * Implements ServerAdapter with the synchronous Bukkit API: every method named async does its work
 * on the calling thread and returns an already completed future or calls the consumer before
 * returning. It reports that asynchronous chunks are not supported.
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

public final class SpigotAdapter implements ServerAdapter {
    @Override
    public final void loadChunkAsync(final World world, final int x, final int z, final boolean gen, final Consumer<Chunk> consumer) {
        // When generation is not allowed, a chunk never generated is skipped and the consumer is
        // never called, since getChunkAt would generate it.
        if (!gen && !world.isChunkGenerated(x, z)) {
            return;
        }

        final Chunk chunk = world.getChunkAt(x, z);
        consumer.accept(chunk);
    }

    @Override
    public final CompletableFuture<Chunk> getChunkAsync(final World world, final int x, final int z) {
        // getChunkAt loads or generates the chunk right here, so the returned future is already
        // complete.
        return CompletableFuture.completedFuture(world.getChunkAt(x, z));
    }

    @Override
    public final String getName() {
        return "Spigot";
    }

    @Override
    public final boolean supportsAsyncChunks() {
        return false;
    }

    @Override
    public final void disableMobAi(Mob mob) {
        // AI is switched off with the entity flag, and item pickup is turned off as a separate
        // step.
        mob.setAI(false);
        mob.setCanPickupItems(false);
    }

    @Override
    public final CompletableFuture<Boolean> teleportAsync(Entity entity, Location location, PlayerTeleportEvent.TeleportCause cause) {
        return CompletableFuture.completedFuture(entity.teleport(location, cause));
    }
}
