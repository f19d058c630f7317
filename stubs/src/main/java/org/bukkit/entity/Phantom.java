// Stand-in of the Bukkit API: org.bukkit.entity.Phantom (the entity class of EntityType.PHANTOM).
package org.bukkit.entity;

public interface Phantom extends Mob {
}
