// Stand-in of the Bukkit API: org.bukkit.entity.PigZombie (the entity class of EntityType.ZOMBIFIED_PIGLIN).
package org.bukkit.entity;

public interface PigZombie extends Mob {
}
