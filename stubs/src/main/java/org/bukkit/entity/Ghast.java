// Stand-in of the Bukkit API: org.bukkit.entity.Ghast (the entity class of EntityType.GHAST).
package org.bukkit.entity;

public interface Ghast extends Mob {
}
