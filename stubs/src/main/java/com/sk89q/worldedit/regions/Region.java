// Stand-in for WorldEdit's Region type, named in plotsquared-core's RegionManager (none are used here).
package com.sk89q.worldedit.regions;

public interface Region {
}
