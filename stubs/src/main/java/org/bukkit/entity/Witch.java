// Stand-in of the Bukkit API: org.bukkit.entity.Witch (the entity class of EntityType.WITCH).
package org.bukkit.entity;

public interface Witch extends Mob {
}
