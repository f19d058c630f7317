/*
 * Pairs a chunk's x and z as an immutable hash map key.
 */
package me.selsarel.upgradeablespawners.database.model.chunk;

/**
 * A chunk position, usable as a map key.
 */
public final class ChunkKey {
    public final int x;
    public final int z;

    public ChunkKey(int x, int z) {
        this.x = x;
        this.z = z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkKey && ((ChunkKey) o).x == this.x && ((ChunkKey) o).z == this.z;
    }

    @Override
    public int hashCode() {
        // Distinct keys may collide: (1, 2) and (0, 33) both hash to 33.
        return 31 * this.x + this.z;
    }
}
