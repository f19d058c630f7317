// Stand-in of the Bukkit API: org.bukkit.entity.Wither (the entity class of EntityType.WITHER).
package org.bukkit.entity;

public interface Wither extends Mob {
}
