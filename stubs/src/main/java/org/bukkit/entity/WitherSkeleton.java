// Stand-in of the Bukkit API: org.bukkit.entity.WitherSkeleton (the entity class of EntityType.WITHER_SKELETON).
package org.bukkit.entity;

public interface WitherSkeleton extends Mob {
}
