// Stand-in of the Bukkit API: org.bukkit.entity.ElderGuardian (the entity class of EntityType.ELDER_GUARDIAN).
package org.bukkit.entity;

public interface ElderGuardian extends Mob {
}
