// Stand-in for WorldEdit's item types: the one that plotsquared-core names.
package com.sk89q.worldedit.world.item;

public final class ItemTypes {
    public static final ItemType AIR = new ItemType("minecraft:air");

    private ItemTypes() {
    }
}
