// Stand-in of the Bukkit API: org.bukkit.entity.Spider (the entity class of EntityType.SPIDER).
package org.bukkit.entity;

public interface Spider extends Mob {
}
