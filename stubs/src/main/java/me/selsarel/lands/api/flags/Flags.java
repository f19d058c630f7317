// Stand-in for the Lands API's Flags (the role flags the plug-in asks about).
package me.selsarel.lands.api.flags;

import me.selsarel.lands.api.flags.types.RoleFlag;

public final class Flags {
    public static final RoleFlag BLOCK_BREAK = new RoleFlag("block_break");
    public static final RoleFlag BLOCK_PLACE = new RoleFlag("block_place");
    public static final RoleFlag INTERACT_GENERAL = new RoleFlag("interact_general");

    private Flags() {
    }
}
