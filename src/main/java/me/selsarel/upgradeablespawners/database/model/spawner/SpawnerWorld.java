package me.selsarel.upgradeablespawners.database.model.spawner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.database.model.chunk.ChunkKey;
import me.selsarel.upgradeablespawners.database.model.chunk.SpawnerChunk;
import me.selsarel.upgradeablespawners.spawner.SpawnerImpl;

import org.bukkit.Location;
import org.bukkit.World;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The spawners of one world, by chunk. A stored chunk whose spawners are not read yet is listed
 * in chunks with a null value; chunkSpawners counts the spawners of each stored chunk.
 */
public final class SpawnerWorld implements me.selsarel.upgradeablespawners.api.spawner.SpawnerWorld {
    public final World bukkitWorld;
    public final String worldName;
    public final Map<ChunkKey, SpawnerChunk> chunks = new HashMap<>();
    public final Map<ChunkKey, Integer> chunkSpawners = new HashMap<>();

    public SpawnerWorld(@NotNull World world) {
        this.bukkitWorld = world;
        this.worldName = world.getName();
    }

    @Override
    @NotNull
    public World getWorld() {
        return this.bukkitWorld;
    }

    @Override
    @NotNull
    public String getName() {
        return this.worldName;
    }

    @Nullable
    public SpawnerChunk getChunk(int x, int z) {
        return this.chunks.get(new ChunkKey(x, z));
    }

    public void addChunk(SpawnerChunk chunk) {
        this.chunks.put(chunk.chunkPos, chunk);
    }

    /**
     * The chunks whose spawners are read, as a copy.
     */
    public Collection<SpawnerChunk> getChunks() {
        Collection<SpawnerChunk> loaded = new ArrayList<>();
        for (SpawnerChunk chunk : this.chunks.values()) {
            if (chunk != null) loaded.add(chunk);
        }
        return loaded;
    }

    @Nullable
    public SpawnerImpl getSpawnerAt(Location location) {
        return getSpawner(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Nullable
    public SpawnerImpl getSpawner(int x, int y, int z) {
        SpawnerChunk chunk = getChunk(x >> 4, z >> 4);
        if (chunk == null) return null;

        for (SpawnerImpl spawner : chunk.getSpawners()) {
            if (spawner.getSpawnerCoordinate().isAt(x, y, z)) return spawner;
        }
        return null;
    }

    @Nullable
    public SpawnerImpl getSpawnerById(int id) {
        for (SpawnerChunk chunk : getChunks()) {
            for (SpawnerImpl spawner : chunk.getSpawners()) {
                if (spawner.getId() == id) return spawner;
            }
        }
        return null;
    }

    /**
     * Reads the spawners of every stored chunk; those in chunks the server has loaded are loaded
     * into their blocks.
     */
    public void loadSpawners() {
        for (ChunkKey key : new ArrayList<>(this.chunks.keySet())) {
            UpgradeableSpawners.getPlugin().getDatabase().loadChunk(this, key.x, key.z)
                    .thenAccept(chunk -> chunk.setLoaded(this.bukkitWorld.isChunkLoaded(key.x, key.z)));
        }
    }
}
