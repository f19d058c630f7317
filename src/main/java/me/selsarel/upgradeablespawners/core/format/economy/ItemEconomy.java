/*
 * Economy backend that counts, takes and gives a physical item in online players' inventories
 * instead of money. The currency item is read once from the gui config entry named currency. Every
 * balance method scans inventory contents with isSameItem, and amounts are cut to whole items by
 * casting. Offline players have a balance of zero and fail has, withdraw and deposit, and both
 * bank operations return false.
 */
package me.selsarel.upgradeablespawners.core.format.economy;

import java.util.UUID;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.util.ItemUtils;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

public final class ItemEconomy extends AbstractEconomy {
    /**
     * Template stack that inventory items are compared against and that is cloned on deposit; it
     * is set only in the constructor.
     */
    private ItemStack currency;

    public ItemEconomy() {
        this(true);
    }

    private ItemEconomy(boolean msg) {
        SpawnerPluginCore.getInstance().info("Using default item currency for economy. You can edit the currency item in your gui language file.");
        SpawnerPluginCore plugin = SpawnerPluginCore.getInstance();
        this.currency = plugin.guiConfig.getGuiItem("currency").itemStack;
    }

    @Override
    public final boolean createBank(@NotNull String bankName, @NotNull OfflinePlayer owner) {
        return false;
    }

    @Override
    public final boolean depositBank(@NotNull String bankName, double amount) {
        return false;
    }

    @Override
    public final double getBalance(UUID playerUUID) {
        Player p = Bukkit.getPlayer(playerUUID);
        if (p == null) return 0;
        int amount = 0;

        // Sums the stack sizes of every matching slot, e.g. stacks of 64 and 10 give 74.
        for (ItemStack itemStack : p.getInventory().getContents()) {
            if (itemStack != null && isSameItem(currency, itemStack)) {
                amount += itemStack.getAmount();
            }
        }

        return amount;
    }

    @Override
    public final double getBalance(OfflinePlayer op) {
        return getBalance(op.getUniqueId());
    }

    @Override
    public final boolean deposit(UUID playerUUID, double amount) {
        if (amount <= 0) return true;

        Player player = Bukkit.getPlayer(playerUUID);
        if (player == null) return false;

        // The double is truncated to a whole item count, so 2.9 gives 2 items; giveItems receives
        // a clone so the template stack itself is never handed out.
        ItemUtils.giveItems(player.getInventory(), currency.clone(), (int) amount);
        return true;
    }

    @Override
    public final boolean deposit(OfflinePlayer op, double amount) {
        return deposit(op.getUniqueId(), amount);
    }

    @Override
    public final boolean has(UUID playerUUID, double costs) {
        if (costs <= 0) return true;

        Player player = Bukkit.getPlayer(playerUUID);
        if (player == null) return false;

        Inventory inventory = player.getInventory();
        int amount = 0;
        // Truncation makes a cost of 3.7 need 3 items. The loop returns as soon as the running
        // total reaches that count, e.g. stacks of 2 and 5 against 3 return true at the second
        // stack.
        int withdraw = (int) costs;

        for (ItemStack itemStack : inventory.getContents()) {
            if (itemStack != null && isSameItem(currency, itemStack)) {
                amount += itemStack.getAmount();

                if (amount >= withdraw) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public final boolean has(OfflinePlayer op, double amount) {
        return has(op.getUniqueId(), amount);
    }

    @Override
    public final boolean withdraw(UUID playerUUID, double costs) {
        if (costs <= 0) return true;

        Player player = Bukkit.getPlayer(playerUUID);
        if (player == null) return false;

        Inventory inventory = player.getInventory();
        // Takes from matching stacks in inventory order: with a cost of 10 and stacks of 4 then 8,
        // the first is set to 0 (toRemove becomes 6) and the second drops to 2.
        int toRemove = (int) costs;

        for (ItemStack stack : inventory.getContents()) {
            if (stack != null && isSameItem(currency, stack)) {
                int stackAmount = stack.getAmount();

                if (stackAmount >= toRemove) {
                    stack.setAmount(stackAmount - toRemove);
                    return true;
                } else {
                    stack.setAmount(0);
                    toRemove -= stackAmount;
                }
            }
        }

        return false;
    }

    @Override
    public final boolean withdraw(OfflinePlayer op, double amount) {
        return withdraw(op.getUniqueId(), amount);
    }

    /**
     * Compares the material, then custom model data only. A template with model data needs an
     * equal value on the other stack. A template with meta but no model data matches any stack of
     * that material. A template without meta rejects stacks that carry model data. Name, lore and
     * enchantments are not compared.
     */
    private static boolean isSameItem(ItemStack item, ItemStack compare) {
        if (item.getType() != compare.getType())
            return false;

        ItemMeta meta = item.getItemMeta();
        ItemMeta compMeta = compare.getItemMeta();

        if (meta != null) {
            if (meta.hasCustomModelData()) {
                if (compMeta != null && compMeta.hasCustomModelData()) {
                    return meta.getCustomModelData() == compMeta.getCustomModelData();
                }

                return false;
            }

            return true;
        }

        if (compMeta != null && compMeta.hasCustomModelData()) {
            return false;
        }

        return true;
    }
}
