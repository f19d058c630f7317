// Stand-in of the Bukkit API: org.bukkit.entity.Stray (the entity class of EntityType.STRAY).
package org.bukkit.entity;

public interface Stray extends Mob {
}
