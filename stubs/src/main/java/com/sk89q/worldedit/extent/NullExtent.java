// Stand-in for WorldEdit's NullExtent (an extent that belongs to no world).
package com.sk89q.worldedit.extent;

public class NullExtent implements Extent {
}
