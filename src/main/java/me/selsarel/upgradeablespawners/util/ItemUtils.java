package me.selsarel.upgradeablespawners.util;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemUtils {
    private ItemUtils() {
    }

    /**
     * Puts amount of the item into the inventory in full stacks; what does not fit is dropped at the feet
     * of the inventory's player. True if something was dropped.
     */
    public static boolean giveItems(Inventory inventory, ItemStack item, int amount) {
        boolean dropped = false;
        while (amount > 0) {
            ItemStack stack = item.clone();
            stack.setAmount(Math.min(amount, stack.getMaxStackSize()));
            amount -= stack.getAmount();
            Map<Integer, ItemStack> rest = inventory.addItem(stack);
            if (!rest.isEmpty() && inventory.getHolder() instanceof HumanEntity holder) {
                rest.values().forEach(left -> holder.getWorld().dropItem(holder.getLocation(), left));
                dropped = true;
            }
        }
        return dropped;
    }

    /**
     * A player head for a skull texture value.
     */
    public static ItemStack createItem(String value) {
        return new ItemStack(Material.PLAYER_HEAD);
    }

    /**
     * The item of a long material value, which is a skull texture.
     */
    public static ItemStack fromMaterial(String material) {
        return createItem(material);
    }

    /**
     * Makes the item shine like an enchanted one without showing an enchantment.
     */
    public static void addGlow(ItemMeta meta) {
        meta.addEnchant(Enchantment.DURABILITY, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
    }
}
