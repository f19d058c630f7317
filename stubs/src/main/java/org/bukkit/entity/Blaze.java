// Stand-in of the Bukkit API: org.bukkit.entity.Blaze (the entity class of EntityType.BLAZE).
package org.bukkit.entity;

public interface Blaze extends Mob {
}
