// Stand-in of the Bukkit API: org.bukkit.entity.Skeleton (the entity class of EntityType.SKELETON).
package org.bukkit.entity;

public interface Skeleton extends Mob {
}
