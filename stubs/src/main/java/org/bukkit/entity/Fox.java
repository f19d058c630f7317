// Stand-in of the Bukkit API: org.bukkit.entity.Fox (the entity class of EntityType.FOX).
package org.bukkit.entity;

public interface Fox extends Mob {
}
