// Stand-in for WorldEdit's event bus: keeps the registered listeners (no WorldEdit events are posted here).
package com.sk89q.worldedit.util.eventbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventBus {
    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    public void register(Object listener) {
        listeners.add(listener);
    }
}
