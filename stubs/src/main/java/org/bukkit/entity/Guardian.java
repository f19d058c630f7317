// Stand-in of the Bukkit API: org.bukkit.entity.Guardian (the entity class of EntityType.GUARDIAN).
package org.bukkit.entity;

public interface Guardian extends Mob {
}
