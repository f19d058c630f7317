// Stand-in of the Bukkit API: org.bukkit.entity.IronGolem (the entity class of EntityType.IRON_GOLEM).
package org.bukkit.entity;

public interface IronGolem extends Mob {
}
