// Stand-in for WorldEdit's biome types: the one that plotsquared-core names.
package com.sk89q.worldedit.world.biome;

public final class BiomeTypes {
    public static final BiomeType FOREST = new BiomeType("minecraft:forest");

    private BiomeTypes() {
    }
}
