// Stand-in of the Bukkit API: org.bukkit.entity.MagmaCube (the entity class of EntityType.MAGMA_CUBE).
package org.bukkit.entity;

public interface MagmaCube extends Mob {
}
