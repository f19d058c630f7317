// Stand-in of the host server's dropped item implementation (org.bukkit.craftbukkit.entity.CraftItem).
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Holds its own copy of the stack, taken on construction and on each set.
 */
public class CraftItem extends CraftEntity implements Item {
    private ItemStack stack;

    public CraftItem(Location location, ItemStack stack) {
        this.type = EntityType.DROPPED_ITEM;
        this.location = location.clone();
        this.stack = stack.clone();
    }

    @Override public ItemStack getItemStack() { return stack; }
    @Override public void setItemStack(ItemStack stack) { this.stack = stack.clone(); }

    @Override
    public String toString() {
        return "CraftItem{" + stack.getType() + " x" + stack.getAmount() + ",x=" + location.getX() + ",y=" + location.getY() + ",z=" + location.getZ() + "}";
    }
}
