// Stand-in of the Bukkit API's server side: an inventory of slots (a chest-like menu, or the base of a player's inventory).
package org.bukkit.craftbukkit.inventory;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class CraftInventory implements Inventory {
    protected final ItemStack[] items;
    private final InventoryHolder holder;
    private final String title;

    public CraftInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() { return title; }
    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }
    @Override public InventoryHolder getHolder() { return holder; }
    /**
     * Every inventory of this class reports CHEST, whatever its size or holder.
     */
    @Override public InventoryType getType() { return InventoryType.CHEST; }

    /** Slots addItem, removeItem, containsAtLeast and firstEmpty look at (all of them here). */
    protected int storageSize() {
        return items.length;
    }

    /** Puts the stack itself in the slot (air or an empty stack clears it). */
    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item;
    }

    @Override
    public ItemStack[] getContents() {
        return items.clone();
    }

    @Override
    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    /** Tops up similar stacks, then fills empty slots; returns what did not fit, by argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            ItemStack item = add[i];
            // A null element fails here with a NullPointerException; Bukkit rejects it with an
            // IllegalArgumentException.
            int left = item.getAmount();
            int max = item.getMaxStackSize();
            for (int slot = 0; slot < storageSize() && left > 0; slot++) {
                ItemStack here = items[slot];
                if (here != null && here.isSimilar(item) && here.getAmount() < max) {
                    int moved = Math.min(left, max - here.getAmount());
                    here.setAmount(here.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot = 0; slot < storageSize() && left > 0; slot++) {
                if (items[slot] == null) {
                    ItemStack stack = item.clone();
                    stack.setAmount(Math.min(left, max));
                    items[slot] = stack;
                    left -= stack.getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /** Takes away similar items up to each stack's amount; returns what could not be found, by argument index. */
    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... remove) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < remove.length; i++) {
            ItemStack item = remove[i];
            int left = item.getAmount();
            for (int slot = 0; slot < storageSize() && left > 0; slot++) {
                ItemStack here = items[slot];
                if (here != null && here.isSimilar(item)) {
                    int taken = Math.min(left, here.getAmount());
                    here.setAmount(here.getAmount() - taken);
                    if (here.getAmount() <= 0) items[slot] = null;
                    left -= taken;
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public boolean containsAtLeast(ItemStack item, int amount) {
        if (item == null) return false;
        int found = 0;
        for (int slot = 0; slot < storageSize(); slot++) {
            if (items[slot] != null && items[slot].isSimilar(item)) found += items[slot].getAmount();
        }
        return found >= amount;
    }

    @Override
    public int firstEmpty() {
        for (int slot = 0; slot < storageSize(); slot++) {
            if (items[slot] == null) return slot;
        }
        return -1;
    }

    @Override
    public void clear() {
        java.util.Arrays.fill(items, null);
    }
}
