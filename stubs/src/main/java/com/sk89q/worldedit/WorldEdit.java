// Stand-in for WorldEdit's entry point: the one instance and its event bus (what plotsquared-core asks of it).
package com.sk89q.worldedit;

import com.sk89q.worldedit.util.eventbus.EventBus;

public final class WorldEdit {
    private static final WorldEdit INSTANCE = new WorldEdit();
    private final EventBus eventBus = new EventBus();

    private WorldEdit() {
    }

    public static WorldEdit getInstance() {
        return INSTANCE;
    }

    public EventBus getEventBus() {
        return eventBus;
    }
}
