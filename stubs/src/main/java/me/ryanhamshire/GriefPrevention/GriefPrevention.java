// Stand-in for GriefPrevention's main class: the static instance and its claim data store.
package me.ryanhamshire.GriefPrevention;

public class GriefPrevention {
    public static GriefPrevention instance;
    public final DataStore dataStore = new DataStore();
}
