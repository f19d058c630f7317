// Stand-in for WorldEdit's Tag type, named in plotsquared-core's SchematicHandler (none are used here).
package com.sk89q.jnbt;

public interface Tag {
}
