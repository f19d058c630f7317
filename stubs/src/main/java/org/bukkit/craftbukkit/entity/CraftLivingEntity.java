// Stand-in of the host server's living entity implementation (org.bukkit.craftbukkit.entity.CraftLivingEntity).
package org.bukkit.craftbukkit.entity;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

public class CraftLivingEntity extends CraftEntity implements LivingEntity {
    private double health = 20;
    private boolean ai = true, canPickupItems;

    @Override public double getHealth() { return health; }

    @Override
    public void setHealth(double health) {
        // Caps health at a fixed 20, where the server caps it at the entity's max health.
        if (health < 0 || health > 20) throw new IllegalArgumentException("Health must be between 0 and 20, but was " + health);
        this.health = health;
        if (health == 0 && !dead) die();
    }

    @Override
    public void damage(double amount) {
        if (!isInvulnerable()) setHealth(Math.max(0, health - amount));
    }

    /** Death: EntityDeathEvent, then its drops fall and the entity leaves the world. */
    protected void die() {
        EntityDeathEvent event = new EntityDeathEvent(this, new ArrayList<>(), 0);
        Bukkit.getPluginManager().callEvent(event);
        for (ItemStack drop : event.getDrops()) getWorld().dropItem(getLocation(), drop);
        remove();
    }

    @Override public boolean hasAI() { return ai; }
    @Override public void setAI(boolean ai) { this.ai = ai; }
    @Override public boolean getCanPickupItems() { return canPickupItems; }
    @Override public void setCanPickupItems(boolean pickup) { this.canPickupItems = pickup; }
    /**
     * Gives null, whereas the server gives mobs and armour stands their equipment.
     */
    @Override public EntityEquipment getEquipment() { return null; }
}
