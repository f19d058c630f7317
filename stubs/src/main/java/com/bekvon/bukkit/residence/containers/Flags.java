// Stand-in for Residence's Flags (the residence flags the plug-in asks about).
package com.bekvon.bukkit.residence.containers;

public enum Flags {
    build, destroy, container
}
