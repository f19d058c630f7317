// Stand-in for UltraRegions' XYZ (a block position).
package me.TechsCode.UltraRegions.selection;

import org.bukkit.Location;

public class XYZ {
    private final int x, y, z;

    public XYZ(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static XYZ from(Location location) {
        return new XYZ(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }
}
