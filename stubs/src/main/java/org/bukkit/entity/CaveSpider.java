// Stand-in of the Bukkit API: org.bukkit.entity.CaveSpider (the entity class of EntityType.CAVE_SPIDER).
package org.bukkit.entity;

public interface CaveSpider extends Mob {
}
