// Stand-in of the Bukkit API: org.bukkit.plugin.SimplePluginManager (plug-in registry and event dispatch).
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class SimplePluginManager implements PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> type, EventPriority priority, boolean ignoreCancelled) {
    }

    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private final List<Plugin> order = new CopyOnWriteArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
        order.add(plugin);
    }

    /** The plug-ins in the order they were loaded. */
    public List<Plugin> getPluginList() {
        return new ArrayList<>(order);
    }

    @Override
    public Plugin getPlugin(String name) {
        // Names match in any case, as on Paper.
        return plugins.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        // No PluginEnableEvent is fired here, unlike Bukkit.
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
        }
    }

    /** onDisable, then its tasks, services and listeners go. */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        // No PluginDisableEvent is fired here, unlike Bukkit.
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
        Bukkit.getScheduler().cancelTasks(plugin);
        Bukkit.getServicesManager().unregisterAll(plugin);
        handlers.removeIf(h -> h.plugin() == plugin);
    }

    /** Registers every @EventHandler method of the listener (public ones, inherited too, and its class's private ones). */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Throws IllegalStateException where Bukkit throws IllegalPluginAccessException, and
        // unlike Bukkit it does not require the event class to declare a static getHandlerList.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler eh = method.getAnnotation(EventHandler.class);
            if (eh == null || method.isBridge() || method.isSynthetic()) continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                plugin.getLogger().severe(plugin.getName() + " attempted to register an invalid EventHandler method signature \"" + method + "\" in " + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, params[0], eh.priority(), eh.ignoreCancelled()));
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /** Calls each matching handler of an enabled plug-in in priority order (LOWEST first, MONITOR last). */
    @Override
    public void callEvent(Event event) {
        for (Handler h : handlers) {
            // One shared list is matched by isInstance, so a handler for a parent event class also
            // gets subclass events, unlike Bukkit's per-type HandlerList; async events are not
            // checked against the calling thread as Bukkit does.
            if (!h.plugin().isEnabled() || !h.type().isInstance(event)) continue;
            if (h.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                h.plugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + h.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
