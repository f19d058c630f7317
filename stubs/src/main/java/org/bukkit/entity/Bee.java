// Stand-in of the Bukkit API: org.bukkit.entity.Bee (the entity class of EntityType.BEE).
package org.bukkit.entity;

public interface Bee extends Mob {
}
