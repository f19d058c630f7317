// Stand-in of the Bukkit API: org.bukkit.entity.Pig (the entity class of EntityType.PIG).
package org.bukkit.entity;

public interface Pig extends Mob {
}
