// Stand-in for WorldEdit's biome type (a namespaced id), the plot biome of plotsquared-core's plot areas.
package com.sk89q.worldedit.world.biome;

public class BiomeType {
    private final String id;

    public BiomeType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
