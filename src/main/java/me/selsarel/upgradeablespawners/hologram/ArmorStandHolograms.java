/*
 * Renders each hologram as a column of spawned armour stands, one per line, kept under its id so a
 * later update or remove deletes the old stands. With an icon, its material name becomes the top
 * stand and the text lines follow below it.
 */
package me.selsarel.upgradeablespawners.hologram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

/**
 * Holograms made with the server API alone: invisible marker armour stands whose names are the lines, the
 * top one naming the icon.
 */
public final class ArmorStandHolograms implements HologramIntegration {
    private static final double LINE_HEIGHT = 0.25;
    private final Map<String, List<Entity>> holograms = new HashMap<>();

    @Override
    public void updateHologram(String id, Location location, List<String> lines, ItemStack icon) {
        // Removing first stops repeated updates from leaving old stands behind.
        removeHologram(id);
        List<String> names = new ArrayList<>(lines);
        if (icon != null) {
            names.add(0, icon.getType().name());
        }
        List<Entity> stands = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            // Each stand sits 0.25 below the one before: an icon and two lines give offsets 0,
            // -0.25 and -0.5.
            stands.add(location.getWorld().spawn(location.clone().add(0, -i * LINE_HEIGHT, 0), ArmorStand.class, stand -> {
                stand.setVisible(false);
                stand.setMarker(true);
                stand.setGravity(false);
                stand.setCustomName(name);
                stand.setCustomNameVisible(true);
            }));
        }
        holograms.put(id, stands);
    }

    @Override
    public void removeHologram(String id) {
        List<Entity> stands = holograms.remove(id);
        if (stands != null) {
            stands.forEach(Entity::remove);
        }
    }

    @Override
    public double calculateHeight(List<String> lines, ItemStack icon) {
        // The icon counts as one line, so two lines plus an icon give 0.75.
        return (lines.size() + (icon != null ? 1 : 0)) * LINE_HEIGHT;
    }
}
