// Stand-in for UltraRegions' Region. Assumption of this stand-in: getUuid() is the owner's id (the world's global region has none of a player).
package me.TechsCode.UltraRegions.storage;

import java.util.UUID;

import standin.Area;

public class Region {
    private final UUID uuid;
    final Area area;

    /** A region over an area (owned by its owner), or, with a null area, the global region of a world. */
    public Region(UUID uuid, Area area) {
        this.uuid = uuid;
        this.area = area;
    }

    public UUID getUuid() {
        return uuid;
    }

    @Override
    public String toString() {
        return area == null ? "global " + uuid : area.toString();
    }
}
