// Stand-in for WorldEdit's game mode registry: the four vanilla modes plus those registered.
package com.sk89q.worldedit.world.gamemode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GameModes {
    private static final Map<String, GameMode> REGISTRY = new ConcurrentHashMap<>();
    public static final GameMode SURVIVAL = register(new GameMode("survival"));
    public static final GameMode CREATIVE = register(new GameMode("creative"));
    public static final GameMode ADVENTURE = register(new GameMode("adventure"));
    public static final GameMode SPECTATOR = register(new GameMode("spectator"));

    private GameModes() {
    }

    public static GameMode register(GameMode gameMode) {
        REGISTRY.put(gameMode.getId(), gameMode);
        return gameMode;
    }
}
