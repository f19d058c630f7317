// Stand-in for EpicSpawners' SpawnerData (a spawner tier: the entities it spawns).
package com.songoda.epicspawners.spawners.spawner;

import java.util.List;

import org.bukkit.entity.EntityType;

public interface SpawnerData {
    List<EntityType> getEntities();
}
