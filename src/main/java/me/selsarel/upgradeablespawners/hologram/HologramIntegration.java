package me.selsarel.upgradeablespawners.hologram;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * Shows text lines with an item icon above a location, one hologram per id.
 */
public interface HologramIntegration {
    /**
     * Shows or replaces the hologram of the id: the icon on top at location, the lines below it.
     */
    void updateHologram(String id, Location location, List<String> lines, ItemStack icon);

    void removeHologram(String id);

    /**
     * How far the hologram of these lines and icon reaches down from its top.
     */
    double calculateHeight(List<String> lines, ItemStack icon);
}
