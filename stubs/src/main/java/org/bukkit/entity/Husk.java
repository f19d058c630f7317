// Stand-in of the Bukkit API: org.bukkit.entity.Husk (the entity class of EntityType.HUSK).
package org.bukkit.entity;

public interface Husk extends Mob {
}
