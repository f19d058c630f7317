// Stand-in of the Bukkit API: org.bukkit.entity.Squid (the entity class of EntityType.SQUID).
package org.bukkit.entity;

public interface Squid extends Mob {
}
