// Stand-in for WorldEdit's block type, named in the signatures of plotsquared-core's WorldUtil (none are built here).
package com.sk89q.worldedit.world.block;

import com.sk89q.worldedit.registry.Keyed;

public interface BlockType extends Keyed {
}
