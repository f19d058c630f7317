// Stand-in of the Bukkit API: org.bukkit.entity.Bat (the entity class of EntityType.BAT).
package org.bukkit.entity;

public interface Bat extends Mob {
}
