// Stand-in for UltraRegions' region query: the world's global region first, then the regions holding the position.
package me.TechsCode.UltraRegions.storage;

import java.util.ArrayList;
import java.util.List;

import me.TechsCode.UltraRegions.selection.XYZ;

public class RegionQuery {
    private final ManagedWorld world;
    private XYZ xyz;

    public RegionQuery(ManagedWorld world) {
        this.world = world;
    }

    public RegionQuery location(XYZ xyz) {
        this.xyz = xyz;
        return this;
    }

    public List<Region> getRegions() {
        List<Region> found = new ArrayList<>();
        found.add(world.global);
        for (Region region : world.regions) {
            if (xyz == null || region.area.contains(world.name, xyz.getX(), xyz.getZ())) found.add(region);
        }
        return found;
    }
}
