/*
 * Describes one mob type a spawner can be set to: its entity type, display name, cost, optional
 * drop list and a GUI icon. The icon is looked up from the plugin's GUI config by the entity type
 * name when the entry is built, so the plugin and that config must already be loaded. Equality,
 * hashing and toString use only the entity type, so two entries with the same type but different
 * cost or name count as the same entry in sets and maps.
 */
package me.selsarel.upgradeablespawners.data;

import java.util.Collection;
import java.util.Objects;
import java.util.Random;

import me.selsarel.upgradeablespawners.UpgradeableSpawners;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public final class MobEntry {
    public final EntityType entityType;
    private final ItemStack guiItem;
    private final String name;
    private final double cost;
    @Nullable
    public final Collection<ItemDrop> drops;

    public MobEntry(EntityType type, String name, double cost, @Nullable Collection<ItemDrop> drops) {
        this.cost = cost;
        this.name = name;
        entityType = type;
        guiItem = UpgradeableSpawners.getPlugin().getGuiConfig().getMobItem(type.toString());
        this.drops = drops;
    }

    @Override
    public final boolean equals(Object obj) {
        // Checked before the cast, so null or any other class gives false instead of throwing.
        if (!(obj instanceof MobEntry)) {
            return false;
        }
        if (((MobEntry) obj).entityType == entityType) {
            return true;
        }
        return false;
    }

    public final double getCost() {
        return cost;
    }

    public final String getName() {
        return name;
    }

    public final String getPermission() {
        // For example, ZOMBIE gives "uspawners.mob.zombie".
        return "uspawners.mob." + entityType.toString().toLowerCase();
    }

    public final ItemStack getIcon() {
        return guiItem;
    }

    public final EntityType getEntityType() {
        return entityType;
    }

    public final String getEntityName() {
        return entityType.toString();
    }

    @Override
    public final int hashCode() {
        return Objects.hash(new Object[]{entityType});
    }

    @Override
    public final String toString() {
        return entityType.toString();
    }

    public static final class ItemDrop {
        private static Random RANDOM = new Random();
        private Material material;
        private int minAmount;
        private int maxAmountExclusive;

        public ItemDrop(Material material, int min, int max) {
            this.material = material;
            minAmount = min;
            maxAmountExclusive = max + 1;
        }

        @Nullable
        public final ItemStack toItemStack() {
            int amount;
            // The draw is 0 to max inclusive, and any draw below min is raised to min, so min
            // comes up more often than other amounts. For example, min 2 and max 4 draw from 0 to
            // 4, and 0 and 1 both become 2, so 2 has a 3 in 5 chance. Random.nextInt needs a
            // positive bound, so max must be at least 0.
            if ((amount = RANDOM.nextInt(maxAmountExclusive)) < minAmount) {
                amount = minAmount;
            }
            // Zero can only happen when min is 0; callers then get null and must skip it.
            if (amount != 0) {
                return new ItemStack(material, amount);
            }
            return null;
        }
    }
}
