// Stand-in for UltraRegions' API object (worlds and region queries).
package me.TechsCode.UltraRegions;

import me.TechsCode.UltraRegions.storage.ManagedWorld;
import me.TechsCode.UltraRegions.storage.ManagedWorlds;
import me.TechsCode.UltraRegions.storage.RegionQuery;

public interface UltraRegionsAPI {
    ManagedWorlds getWorlds();

    RegionQuery newRegionQuery(ManagedWorld world);
}
