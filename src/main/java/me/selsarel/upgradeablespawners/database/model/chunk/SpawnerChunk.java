/*
 * Holds the spawners read for one chunk and passes the chunk's loaded and paused state on to each
 * of them. Adding or removing a spawner rewrites this chunk's entry in the world's chunkSpawners,
 * so that count matches the list size after each change.
 */
package me.selsarel.upgradeablespawners.database.model.chunk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.selsarel.upgradeablespawners.core.api.model.Coordinate;
import me.selsarel.upgradeablespawners.database.model.spawner.SpawnerWorld;
import me.selsarel.upgradeablespawners.spawner.SpawnerImpl;

/**
 * The spawners read from storage for one chunk. Loaded: the server has the chunk and its spawners
 * are applied to their blocks. Paused: the area limit stopped its spawners.
 */
public final class SpawnerChunk {
    public final ChunkKey chunkPos;
    private final SpawnerWorld world;
    private final List<SpawnerImpl> spawners = new ArrayList<>();
    private boolean loaded;
    private boolean paused = false;

    public SpawnerChunk(SpawnerWorld world, int x, int z) {
        this.world = world;
        this.chunkPos = new ChunkKey(x, z);
        // Until setLoaded is called, the flag only reflects whether the server had the chunk when
        // this object was built.
        this.loaded = world.getWorld().isChunkLoaded(x, z);
    }

    public Collection<SpawnerImpl> getSpawners() {
        return this.spawners;
    }

    public int getSpawnerCount() {
        return this.spawners.size();
    }

    public void addSpawner(SpawnerImpl spawner) {
        this.spawners.add(spawner);
        // An added spawner copies the chunk's loaded flag without having load called on it.
        spawner.chunk = this;
        spawner.loaded = this.loaded;
        this.world.chunkSpawners.put(this.chunkPos, this.spawners.size());
    }

    public void removeSpawner(Coordinate coordinate) {
        // Every spawner at the coordinate is dropped, and the count is rewritten even when none
        // matched.
        this.spawners.removeIf(spawner -> spawner.getSpawnerCoordinate().equals(coordinate));
        this.world.chunkSpawners.put(this.chunkPos, this.spawners.size());
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Loading applies each spawner to its block; a spawner whose block is gone stays unloaded.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
        // Iterating over a copy keeps the loop intact if the list changes while spawners load.
        for (SpawnerImpl spawner : new ArrayList<>(this.spawners)) {
            // Unloading short-circuits, so load is never called and every spawner ends up
            // unloaded.
            spawner.loaded = loaded && spawner.load();
        }
    }

    public boolean isChunkLoaded() {
        return this.world.getWorld().isChunkLoaded(this.chunkPos.x, this.chunkPos.z);
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void pause() {
        this.paused = true;
        for (SpawnerImpl spawner : this.spawners) {
            if (spawner.loaded) spawner.pause();
        }
    }

    public void resume() {
        this.paused = false;
        for (SpawnerImpl spawner : this.spawners) {
            if (spawner.loaded) spawner.resume();
        }
    }
}
