// Stand-in for WorldGuard's StateFlag (allow/deny flag with a default; build flags follow region membership when unset).
package com.sk89q.worldguard.protection.flags;

public class StateFlag extends Flag<Boolean> {
    private final boolean def;
    private final boolean build;

    public StateFlag(String name, boolean def) {
        this(name, def, false);
    }

    StateFlag(String name, boolean def, boolean build) {
        super(name);
        this.def = def;
        this.build = build;
    }

    public boolean getDefault() {
        return def;
    }

    /** True when this flag, unset in every region, is decided by membership (like WorldGuard's build checks). */
    public boolean isBuildFlag() {
        return build;
    }
}
