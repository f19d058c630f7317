// Stand-in of the Bukkit API: org.bukkit.entity.Sheep (the entity class of EntityType.SHEEP).
package org.bukkit.entity;

public interface Sheep extends Mob {
}
