/*
 * Holds a world and three coordinates and builds a fresh Location from them on each toLocation
 * call, with yaw and pitch left at zero.
 */
package me.selsarel.upgradeablespawners.teleport;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * A teleport destination, kept as world and coordinates.
 */
public final class LocationSnapshot {
    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public LocationSnapshot(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Location toLocation() {
        return new Location(world, x, y, z);
    }
}
