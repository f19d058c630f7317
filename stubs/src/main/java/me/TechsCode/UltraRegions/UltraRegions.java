// Stand-in for UltraRegions' main class: the static API.
package me.TechsCode.UltraRegions;

import me.TechsCode.UltraRegions.storage.ManagedWorld;
import me.TechsCode.UltraRegions.storage.ManagedWorlds;
import me.TechsCode.UltraRegions.storage.RegionQuery;

public class UltraRegions {
    private static UltraRegionsAPI api;

    public static UltraRegionsAPI getAPI() {
        return api;
    }

    /** A fresh API with no regions, or null to drop it. */
    public static void reset(boolean enabled) {
        if (!enabled) {
            api = null;
            return;
        }
        ManagedWorlds worlds = new ManagedWorlds();
        api = new UltraRegionsAPI() {
            @Override
            public ManagedWorlds getWorlds() {
                return worlds;
            }

            @Override
            public RegionQuery newRegionQuery(ManagedWorld world) {
                return new RegionQuery(world);
            }
        };
    }
}
