// Stand-in of the Bukkit API: org.bukkit.OfflinePlayer.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    boolean isOnline();
    String getName();
    UUID getUniqueId();
    long getLastPlayed();
    Player getPlayer();
}
