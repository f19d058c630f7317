// Stand-in of the Bukkit API: org.bukkit.entity.Cow (the entity class of EntityType.COW).
package org.bukkit.entity;

public interface Cow extends Mob {
}
