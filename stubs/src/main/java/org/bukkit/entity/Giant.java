// Stand-in of the Bukkit API: org.bukkit.entity.Giant (the entity class of EntityType.GIANT).
package org.bukkit.entity;

public interface Giant extends Mob {
}
