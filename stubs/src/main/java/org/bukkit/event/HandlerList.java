// Stand-in of the Bukkit API: org.bukkit.event.HandlerList. Each event class names its list as in Bukkit; the
// stand-in's plugin manager dispatches by the handler's parameter type, so the list holds nothing.
package org.bukkit.event;

public class HandlerList {
}
