package me.selsarel.upgradeablespawners.core.player;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A player's name and skin as last read from the server's own player data, keyed by UUID. Records
 * sort by their last update, oldest first.
 */
public abstract class PlayerRecord implements Comparable<PlayerRecord> {
    private final UUID uid;
    private String name;
    private String skin;
    private Date lastUpdated;
    /**
     * Online seconds counted by addProgress; getProgress is the part counted since that id's last
     * reset.
     */
    private int progress;
    private final Map<String, Integer> progressResets = new HashMap<>();

    protected PlayerRecord(@NotNull UUID uid, @Nullable String name, @Nullable String skin, @NotNull Date lastUpdated) {
        this.uid = uid;
        this.name = name;
        this.skin = skin == null ? "" : skin;
        this.lastUpdated = lastUpdated;
    }

    @NotNull
    public final UUID getUID() {
        return this.uid;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    @NotNull
    public final String getSkin() {
        return this.skin;
    }

    @NotNull
    public final Date getLastUpdated() {
        return this.lastUpdated;
    }

    @NotNull
    public final ItemStack getSkullItem() {
        return new ItemStack(Material.PLAYER_HEAD);
    }

    /**
     * With checkOnline, a player who is online now counts as logged out now.
     */
    public final long getLogoutTime(boolean checkOnline) {
        OfflinePlayer player = Bukkit.getOfflinePlayer(this.uid);
        return checkOnline && player.isOnline() ? System.currentTimeMillis() : player.getLastPlayed();
    }

    /**
     * Online within the last 30 days.
     */
    public final boolean isRecentlyActive() {
        return System.currentTimeMillis() - getLogoutTime(true) < TimeUnit.DAYS.toMillis(30);
    }

    /**
     * Takes the name the server knows for this UUID; no web service is asked.
     */
    public final void update() {
        String current = Bukkit.getOfflinePlayer(this.uid).getName();
        if (current != null) {
            this.name = current;
        }
        this.lastUpdated = new Date();
    }

    public final void addProgress(int seconds) {
        this.progress += seconds;
    }

    public final int getProgress(String id) {
        return this.progress - this.progressResets.getOrDefault(id, 0);
    }

    public final void resetProgress(String id) {
        this.progressResets.put(id, this.progress);
    }

    @NotNull
    public final JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("uuid", this.uid.toString());
        json.addProperty("name", this.name);
        json.addProperty("skin", this.skin);
        json.addProperty("updated", this.lastUpdated.getTime());
        return json;
    }

    @Override
    public final int compareTo(@NotNull PlayerRecord o) {
        return this.lastUpdated.compareTo(o.lastUpdated);
    }
}
