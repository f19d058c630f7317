// Stand-in for WorldEdit's Extent (a space blocks live in).
package com.sk89q.worldedit.extent;

public interface Extent {
}
