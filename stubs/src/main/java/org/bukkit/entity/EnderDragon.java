// Stand-in of the Bukkit API: org.bukkit.entity.EnderDragon (the entity class of EntityType.ENDER_DRAGON).
package org.bukkit.entity;

public interface EnderDragon extends Mob {
}
