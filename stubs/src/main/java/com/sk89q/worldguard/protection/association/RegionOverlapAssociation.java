// Stand-in for WorldGuard's RegionOverlapAssociation: a subject that is a member of exactly the given regions.
package com.sk89q.worldguard.protection.association;

import java.util.Set;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class RegionOverlapAssociation implements RegionAssociable {
    private final Set<ProtectedRegion> source;

    public RegionOverlapAssociation(Set<ProtectedRegion> source) {
        this.source = source;
    }

    public boolean isMemberOf(ProtectedRegion region) {
        return source.contains(region);
    }
}
