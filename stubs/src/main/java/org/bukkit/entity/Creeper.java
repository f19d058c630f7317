// Stand-in of the Bukkit API: org.bukkit.entity.Creeper (the entity class of EntityType.CREEPER).
package org.bukkit.entity;

public interface Creeper extends Mob {
}
