/*
 * Declares something that can be updated and that reports its Bukkit World and whether it is
 * active.
 */
package me.selsarel.upgradeablespawners.core.visualisation;

import org.bukkit.World;
import org.jetbrains.annotations.NotNull;

public interface Viewer {
    void update();

    @NotNull
    World getWorld();

    boolean isActive();
}
