// Stand-in for WorldEdit's Location (an extent and a position in it).
package com.sk89q.worldedit.util;

import com.sk89q.worldedit.extent.Extent;

/**
 * Carries no yaw or pitch, which WorldEdit's Location also holds.
 */
public class Location {
    private final Extent extent;
    private final double x, y, z;

    public Location(Extent extent, double x, double y, double z) {
        this.extent = extent;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Extent getExtent() {
        return extent;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
