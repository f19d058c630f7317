// Stand-in of the Bukkit API: org.bukkit.entity.Illusioner (the entity class of EntityType.ILLUSIONER).
package org.bukkit.entity;

public interface Illusioner extends Mob {
}
