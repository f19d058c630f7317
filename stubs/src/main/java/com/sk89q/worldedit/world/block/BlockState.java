// Stand-in for WorldEdit's block state type, named in the signatures of plotsquared-core's plots (no states are built here).
package com.sk89q.worldedit.world.block;

public interface BlockState {
}
