// Stand-in for WorldEdit's game mode type (an id), as plotsquared-core's game mode flags use it.
package com.sk89q.worldedit.world.gamemode;

public class GameMode {
    private final String id;

    public GameMode(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
