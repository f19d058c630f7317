// Stand-in of the Bukkit API: org.bukkit.entity.LivingEntity.
package org.bukkit.entity;

import org.bukkit.inventory.EntityEquipment;

public interface LivingEntity extends Damageable {
    boolean hasAI();
    void setAI(boolean ai);
    boolean getCanPickupItems();
    void setCanPickupItems(boolean pickup);
    EntityEquipment getEquipment();
}
