// Stand-in of the Bukkit API: org.bukkit.inventory.EntityEquipment.
package org.bukkit.inventory;

public interface EntityEquipment {
    ItemStack getItemInMainHand();
}
