// Stand-in for the Lands API's ChunkCoordinate (a claimed chunk).
package me.selsarel.lands.api.land;

public interface ChunkCoordinate {
    int getX();

    int getZ();
}
