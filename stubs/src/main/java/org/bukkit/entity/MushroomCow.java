// Stand-in of the Bukkit API: org.bukkit.entity.MushroomCow (the entity class of EntityType.MUSHROOM_COW).
package org.bukkit.entity;

public interface MushroomCow extends Mob {
}
