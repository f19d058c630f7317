// Stand-in for WorldGuard's ApplicableRegionSet: the regions at a place and the flag answers computed from them.
package com.sk89q.worldguard.protection;

import java.util.Iterator;
import java.util.List;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.association.RegionAssociable;
import com.sk89q.worldguard.protection.association.RegionOverlapAssociation;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class ApplicableRegionSet implements Iterable<ProtectedRegion> {
    private final List<ProtectedRegion> regions;

    public ApplicableRegionSet(List<ProtectedRegion> regions) {
        this.regions = regions;
    }

    public int size() {
        return regions.size();
    }

    @Override
    public Iterator<ProtectedRegion> iterator() {
        return regions.iterator();
    }

    /** True when every flag allows: a value set in a region wins (any deny denies); unset build flags need membership of every region; other unset flags use their default. */
    public boolean testState(RegionAssociable subject, StateFlag... flags) {
        for (StateFlag flag : flags) {
            Boolean set = null;
            for (ProtectedRegion region : regions) {
                Boolean value = region.getFlag(flag);
                if (value != null) set = set == null ? value : set && value;
            }
            boolean allowed;
            if (set != null) allowed = set;
            else if (!flag.isBuildFlag()) allowed = flag.getDefault();
            else allowed = regions.stream().allMatch(region -> isMember(subject, region));
            if (!allowed) return false;
        }
        return true;
    }

    public boolean isOwnerOfAll(LocalPlayer player) {
        for (ProtectedRegion region : regions) {
            if (!region.isOwner(player)) return false;
        }
        return true;
    }

    private static boolean isMember(RegionAssociable subject, ProtectedRegion region) {
        if (subject instanceof LocalPlayer player) return region.isMember(player);
        return subject instanceof RegionOverlapAssociation association && association.isMemberOf(region);
    }
}
