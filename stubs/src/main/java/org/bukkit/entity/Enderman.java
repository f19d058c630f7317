// Stand-in of the Bukkit API: org.bukkit.entity.Enderman (the entity class of EntityType.ENDERMAN).
package org.bukkit.entity;

public interface Enderman extends Mob {
}
