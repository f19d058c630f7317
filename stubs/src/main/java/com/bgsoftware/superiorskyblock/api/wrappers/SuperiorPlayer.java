// Stand-in for SuperiorSkyblock2's SuperiorPlayer (a player known to the plug-in).
package com.bgsoftware.superiorskyblock.api.wrappers;

import java.util.UUID;

public interface SuperiorPlayer {
    UUID getUniqueId();
}
