// Stand-in for WorldGuard's built-in Flags used by the plug-in.
package com.sk89q.worldguard.protection.flags;

public final class Flags {
    public static final StateFlag BLOCK_BREAK = new StateFlag("block-break", false, true);
    public static final StateFlag BLOCK_PLACE = new StateFlag("block-place", false, true);
    public static final StateFlag INTERACT = new StateFlag("interact", false, true);

    private Flags() {
    }
}
