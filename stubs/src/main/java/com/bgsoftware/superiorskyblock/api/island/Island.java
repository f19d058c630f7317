// Stand-in for SuperiorSkyblock2's Island (owner, members, coops, privileges).
package com.bgsoftware.superiorskyblock.api.island;

import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;

public interface Island {
    SuperiorPlayer getOwner();

    boolean isMember(SuperiorPlayer player);

    boolean isCoop(SuperiorPlayer player);

    boolean hasPermission(SuperiorPlayer player, IslandPrivilege privilege);
}
