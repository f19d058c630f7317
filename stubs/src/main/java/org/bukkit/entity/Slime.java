// Stand-in of the Bukkit API: org.bukkit.entity.Slime (the entity class of EntityType.SLIME).
package org.bukkit.entity;

public interface Slime extends Mob {
}
