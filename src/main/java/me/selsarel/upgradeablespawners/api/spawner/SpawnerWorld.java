/*
 * Declares a world that holds spawners, giving its Bukkit World and a non-null name.
 */
package me.selsarel.upgradeablespawners.api.spawner;

import org.bukkit.World;
import org.jetbrains.annotations.NotNull;

public interface SpawnerWorld {

    @NotNull
    World getWorld();

    @NotNull
    String getName();
}
