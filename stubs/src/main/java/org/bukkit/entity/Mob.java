// Stand-in of the Bukkit API: org.bukkit.entity.Mob (with Paper's getPathfinder).
package org.bukkit.entity;

import com.destroystokyo.paper.entity.Pathfinder;

public interface Mob extends LivingEntity {
    boolean isAware();
    void setAware(boolean aware);
    Pathfinder getPathfinder();
}
