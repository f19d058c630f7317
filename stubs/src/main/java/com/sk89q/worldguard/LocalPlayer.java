// Stand-in for WorldGuard's LocalPlayer (a player as WorldGuard sees it).
package com.sk89q.worldguard;

import java.util.UUID;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.association.RegionAssociable;

public interface LocalPlayer extends RegionAssociable {
    UUID getUniqueId();

    /** Null for a player who is offline. */
    World getWorld();

    boolean hasPermission(String permission);
}
