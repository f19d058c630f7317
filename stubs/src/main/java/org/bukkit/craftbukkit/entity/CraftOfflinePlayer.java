// Stand-in of the host server's offline player record (org.bukkit.craftbukkit.CraftOfflinePlayer on the real server).
package org.bukkit.craftbukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class CraftOfflinePlayer implements OfflinePlayer {
    private final UUID id;
    private final String name;
    private final long lastPlayed;

    public CraftOfflinePlayer(UUID id, String name, long lastPlayed) {
        this.id = id;
        this.name = name;
        this.lastPlayed = lastPlayed;
    }

    @Override public boolean isOnline() { return getPlayer() != null; }
    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    /**
     * The time given at construction is returned as is; the real server reads it from the player's
     * saved data.
     */
    @Override public long getLastPlayed() { return lastPlayed; }
    @Override public Player getPlayer() { return Bukkit.getPlayer(id); }
}
