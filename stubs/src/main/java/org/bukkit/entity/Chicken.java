// Stand-in of the Bukkit API: org.bukkit.entity.Chicken (the entity class of EntityType.CHICKEN).
package org.bukkit.entity;

public interface Chicken extends Mob {
}
