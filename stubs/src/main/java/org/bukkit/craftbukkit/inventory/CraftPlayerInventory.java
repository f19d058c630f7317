// Stand-in of the Bukkit API's server side: a player's inventory (slots 0-8 hotbar, 9-35 main, 36-39 boots to helmet, 40 off hand).
package org.bukkit.craftbukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftPlayerInventory extends CraftInventory implements PlayerInventory {
    private final int heldSlot = 0;

    public CraftPlayerInventory(HumanEntity owner) {
        super(owner, 41, "Inventory");
    }

    @Override protected int storageSize() { return 36; }
    @Override public InventoryType getType() { return InventoryType.PLAYER; }
    @Override public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }
    @Override public ItemStack getItemInMainHand() { return orAir(getItem(heldSlot)); }
    @Override public void setItemInMainHand(ItemStack item) { setItem(heldSlot, item); }
    /** An empty hand holds air, as on the real server. */
    private static ItemStack orAir(ItemStack item) {
        return item != null ? item : new ItemStack(Material.AIR);
    }

    @Override public int getHeldItemSlot() { return heldSlot; }
}
