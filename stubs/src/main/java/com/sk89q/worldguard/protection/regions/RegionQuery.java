// Stand-in for WorldGuard's RegionQuery: flag tests at a WorldEdit location.
package com.sk89q.worldguard.protection.regions;

import java.util.Collections;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.association.RegionAssociable;
import com.sk89q.worldguard.protection.flags.StateFlag;

public class RegionQuery {
    private final RegionContainer container;

    RegionQuery(RegionContainer container) {
        this.container = container;
    }

    /**
     * The location's world is its extent; a location in no world (e.g. a NullExtent) is taken in the world of the
     * player subject, and with no world at all no region applies.
     */
    public boolean testState(Location location, RegionAssociable subject, StateFlag... flags) {
        World world = location.getExtent() instanceof World w ? w : subject instanceof LocalPlayer p ? p.getWorld() : null;
        ApplicableRegionSet set = world == null ? new ApplicableRegionSet(Collections.emptyList())
                : container.get(world.getName()).getApplicableRegions(BlockVector3.at((int) Math.floor(location.getX()),
                (int) Math.floor(location.getY()), (int) Math.floor(location.getZ())));
        return set.testState(subject, flags);
    }
}
