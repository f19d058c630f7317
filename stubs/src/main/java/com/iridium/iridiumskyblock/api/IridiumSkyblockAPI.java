// Stand-in for IridiumSkyblock's IridiumSkyblockAPI: islands and permissions held in memory.
package com.iridium.iridiumskyblock.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import com.iridium.iridiumskyblock.Permission;
import com.iridium.iridiumskyblock.database.Island;
import com.iridium.iridiumskyblock.database.User;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;

public class IridiumSkyblockAPI {
    private static IridiumSkyblockAPI instance;
    public final List<Island> islands = new ArrayList<>();
    private final Map<String, Permission> permissions = new TreeMap<>();

    public IridiumSkyblockAPI() {
        // Only three keys are registered, so getPermissions gives an empty Optional for any other
        // key IridiumSkyblock defines.
        for (String key : new String[]{"blockBreak", "blockPlace", "interact"}) permissions.put(key, new Permission(key));
    }

    public static IridiumSkyblockAPI getInstance() {
        return instance;
    }

    public static void setInstance(IridiumSkyblockAPI api) {
        instance = api;
    }

    public Optional<Island> getIslandViaLocation(Location location) {
        return islands.stream().filter(island -> island.getArea().contains(location)).findFirst();
    }

    public Optional<Permission> getPermissions(String key) {
        return Optional.ofNullable(permissions.get(key));
    }

    public User getUser(OfflinePlayer player) {
        return new User(player.getUniqueId());
    }

    /** Island members hold every permission; visitors none. */
    public boolean getIslandPermission(Island island, User user, Permission permission, String key) {
        return permissions.get(key) == permission && island.getMembers().stream().anyMatch(member -> member.getUuid().equals(user.getUuid()));
    }
}
