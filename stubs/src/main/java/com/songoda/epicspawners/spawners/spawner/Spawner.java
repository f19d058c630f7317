// Stand-in for EpicSpawners' Spawner (a placed spawner: where, who placed it, its stacks).
package com.songoda.epicspawners.spawners.spawner;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;

public interface Spawner {
    Location getLocation();

    World getWorld();

    OfflinePlayer getPlacedBy();

    SpawnerStack getFirstStack();
}
