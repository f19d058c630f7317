// Stand-in of Paper's mob goal registry (what Bukkit.getMobGoals() returns on the host server).
package org.bukkit.craftbukkit.entity;

import com.destroystokyo.paper.entity.ai.MobGoals;
import org.bukkit.entity.Mob;

public class CraftMobGoals implements MobGoals {
    @Override
    public <T extends Mob> void removeAllGoals(T mob) {
        ((CraftMob) mob).goals = false;
    }
}
