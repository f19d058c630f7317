// Stand-in of the Bukkit API: org.bukkit.entity.Wolf (the entity class of EntityType.WOLF).
package org.bukkit.entity;

public interface Wolf extends Mob {
}
