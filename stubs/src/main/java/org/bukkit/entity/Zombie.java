// Stand-in of the Bukkit API: org.bukkit.entity.Zombie (the entity class of EntityType.ZOMBIE).
package org.bukkit.entity;

public interface Zombie extends Mob {
}
