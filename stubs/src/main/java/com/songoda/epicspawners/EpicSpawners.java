// Stand-in for EpicSpawners' main class (here only the API holder; the plug-in is EpicSpawnersStandIn): the placed spawners.
package com.songoda.epicspawners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.songoda.epicspawners.spawners.spawner.Spawner;
import com.songoda.epicspawners.spawners.spawner.SpawnerManager;

public class EpicSpawners {
    private static EpicSpawners instance;
    final List<Spawner> spawners = new ArrayList<>();
    private final SpawnerManager manager = () -> spawners;

    public static EpicSpawners getInstance() {
        return instance;
    }

    static void setInstance(EpicSpawners epicSpawners) {
        instance = epicSpawners;
    }

    public SpawnerManager getSpawnerManager() {
        return manager;
    }
}
