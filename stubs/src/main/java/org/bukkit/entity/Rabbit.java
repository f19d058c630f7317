// Stand-in of the Bukkit API: org.bukkit.entity.Rabbit (the entity class of EntityType.RABBIT).
package org.bukkit.entity;

public interface Rabbit extends Mob {
}
