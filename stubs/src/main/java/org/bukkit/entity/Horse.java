// Stand-in of the Bukkit API: org.bukkit.entity.Horse (the entity class of EntityType.HORSE).
package org.bukkit.entity;

public interface Horse extends Mob {
}
