// Stand-in for WorldEdit's World (an extent naming a server world).
package com.sk89q.worldedit.world;

import com.sk89q.worldedit.extent.Extent;

public interface World extends Extent {
    String getName();
}
