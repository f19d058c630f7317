// Stand-in for UltraRegions' ManagedWorld: a world's global region and its regions.
package me.TechsCode.UltraRegions.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ManagedWorld {
    final String name;
    final Region global = new Region(UUID.randomUUID(), null);
    public final List<Region> regions = new ArrayList<>();

    public ManagedWorld(String name) {
        this.name = name;
    }
}
