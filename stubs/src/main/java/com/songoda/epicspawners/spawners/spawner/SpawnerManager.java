// Stand-in for EpicSpawners' SpawnerManager (all placed spawners).
package com.songoda.epicspawners.spawners.spawner;

import java.util.Collection;

public interface SpawnerManager {
    Collection<Spawner> getSpawners();
}
