// Stand-in of the Bukkit API: org.bukkit.entity.Villager (the entity class of EntityType.VILLAGER).
package org.bukkit.entity;

public interface Villager extends Mob {
}
