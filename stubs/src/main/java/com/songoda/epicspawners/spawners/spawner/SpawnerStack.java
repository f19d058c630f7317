// Stand-in for EpicSpawners' SpawnerStack (stacked spawners of one tier).
package com.songoda.epicspawners.spawners.spawner;

public interface SpawnerStack {
    SpawnerData getSpawnerData();
}
