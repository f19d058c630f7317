// Stand-in for WorldEdit's NBT compound tag, named in the signatures of plotsquared-core's SchematicHandler (none are read here).
package com.sk89q.jnbt;

public interface CompoundTag {
}
