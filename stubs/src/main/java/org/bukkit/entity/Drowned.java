// Stand-in of the Bukkit API: org.bukkit.entity.Drowned (the entity class of EntityType.DROWNED).
package org.bukkit.entity;

public interface Drowned extends Mob {
}
