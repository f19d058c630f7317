// Stand-in for WorldEdit's cuboid region (two corners), named in the signatures of plotsquared-core's plots.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;

public class CuboidRegion implements Region {
    private final BlockVector3 pos1;
    private final BlockVector3 pos2;

    public CuboidRegion(BlockVector3 pos1, BlockVector3 pos2) {
        this.pos1 = pos1;
        this.pos2 = pos2;
    }

    @Override
    public String toString() {
        return pos1 + " - " + pos2;
    }
}
