// Stand-in for WorldEdit's keyed registry entry type, named in plotsquared-core's event dispatcher.
package com.sk89q.worldedit.registry;

public interface Keyed {
}
