// Stand-in of the Bukkit API: org.bukkit.entity.Silverfish (the entity class of EntityType.SILVERFISH).
package org.bukkit.entity;

public interface Silverfish extends Mob {
}
