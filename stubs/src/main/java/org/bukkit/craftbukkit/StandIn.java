// Stand-in host server: what a stand-in plug-in (another plug-in's API) offers the console's "control" line.
package org.bukkit.craftbukkit;

public interface StandIn {
    /** Runs a console "control <plugin> args..." line; returns the text to print. */
    String control(String[] args);
}
