// Stand-in of the host server's armour stand implementation (org.bukkit.craftbukkit.entity.CraftArmorStand).
package org.bukkit.craftbukkit.entity;

import org.bukkit.entity.ArmorStand;

/**
 * Keeps the three flags as plain fields with vanilla's defaults.
 */
public class CraftArmorStand extends CraftLivingEntity implements ArmorStand {
    private boolean visible = true, marker, small;

    @Override public boolean isVisible() { return visible; }
    @Override public void setVisible(boolean visible) { this.visible = visible; }
    @Override public boolean isMarker() { return marker; }
    @Override public void setMarker(boolean marker) { this.marker = marker; }
    @Override public boolean isSmall() { return small; }
    @Override public void setSmall(boolean small) { this.small = small; }
}
