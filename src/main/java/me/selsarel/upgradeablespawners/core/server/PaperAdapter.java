/*
 * Implements ServerAdapter through Paper's asynchronous API: teleports and chunk fetches hand back
 * futures or callbacks that Paper completes later, and mob AI is cut by ending the current path
 * and clearing every goal in the mob-goal registry. It reports that asynchronous chunks are
 * supported.
 */
package me.selsarel.upgradeablespawners.core.server;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.event.player.PlayerTeleportEvent;

public final class PaperAdapter implements ServerAdapter {

    @Override
    public final CompletableFuture<Boolean> teleportAsync(Entity entity, Location location, PlayerTeleportEvent.TeleportCause cause) {
        return entity.teleportAsync(location, cause);
    }

    @Override
    public final void disableMobAi(Mob mob) {
        // Both steps are needed: the first halts the path being followed now, the second keeps
        // goals from starting new movement.
        mob.getPathfinder().stopPathfinding();
        Bukkit.getMobGoals().removeAllGoals(mob);
    }

    @Override
    public final CompletableFuture<Chunk> getChunkAsync(final World world, final int x, final int z) {
        // The true argument lets Paper generate the chunk when it does not exist yet, so the
        // future completes with a chunk.
        return world.getChunkAtAsync(x, z, true);
    }

    @Override
    public final void loadChunkAsync(final World world, final int x, final int z, final boolean gen, final Consumer<Chunk> consumer) {
        // Unlike getChunkAsync, the caller's gen flag is passed through, and the consumer runs
        // once Paper has the chunk.
        world.getChunkAtAsync(x, z, gen, consumer);
    }

    @Override
    public final String getName() {
        return "Paper";
    }

    @Override
    public final boolean supportsAsyncChunks() {
        return true;
    }
}
