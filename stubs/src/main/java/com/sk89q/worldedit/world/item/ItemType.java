// Stand-in for WorldEdit's item type (a namespaced id), as plotsquared-core's music flag uses it.
package com.sk89q.worldedit.world.item;

public class ItemType {
    private final String id;

    public ItemType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemType other && other.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
