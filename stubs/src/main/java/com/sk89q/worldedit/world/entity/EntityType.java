// Stand-in for WorldEdit's entity type, named in the signatures of plotsquared-core's WorldUtil (none are built here).
package com.sk89q.worldedit.world.entity;

public interface EntityType {
}
