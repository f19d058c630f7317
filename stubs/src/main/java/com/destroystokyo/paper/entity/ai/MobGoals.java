// Stand-in of the Paper API: com.destroystokyo.paper.entity.ai.MobGoals (implemented by org.bukkit.craftbukkit.entity.CraftMobGoals).
package com.destroystokyo.paper.entity.ai;

import org.bukkit.entity.Mob;

public interface MobGoals {
    <T extends Mob> void removeAllGoals(T mob);
}
