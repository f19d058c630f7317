// Stand-in for SuperiorSkyblock2's SuperiorSkyblockAPI: islands (areas) held in memory.
package com.bgsoftware.superiorskyblock.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.bgsoftware.superiorskyblock.api.handlers.GridManager;
import com.bgsoftware.superiorskyblock.api.island.Island;
import com.bgsoftware.superiorskyblock.api.island.IslandPrivilege;
import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;

import org.bukkit.Location;
import org.bukkit.entity.Player;

import standin.Area;

public final class SuperiorSkyblockAPI {
    /** Islands of the stand-in plug-in, filled from its console. */
    public static final List<AreaIsland> ISLANDS = new ArrayList<>();
    /**
     * A world counts as an islands world here only while a claimed island lies in it, whereas
     * SuperiorSkyblock2 answers from its own configured island worlds.
     */
    private static final GridManager GRID = world -> ISLANDS.stream().anyMatch(island -> island.area.world.equals(world.getName()));

    private SuperiorSkyblockAPI() {
    }

    public static GridManager getGrid() {
        return GRID;
    }

    public static Island getIslandAt(Location location) {
        for (AreaIsland island : ISLANDS) {
            if (island.area.contains(location)) return island;
        }
        return null;
    }

    public static SuperiorPlayer getPlayer(Player player) {
        return getPlayer(player.getUniqueId());
    }

    /**
     * This makes a new record from the UUID on each call, while SuperiorSkyblock2 returns its
     * stored player object, so nothing beyond the UUID is known.
     */
    public static SuperiorPlayer getPlayer(UUID uuid) {
        return new Member(uuid);
    }

    private record Member(UUID getUniqueId) implements SuperiorPlayer {
    }

    /** An island over an area: its members are the area's members; coops are added from the console. */
    public static final class AreaIsland implements Island {
        final Area area;
        public final Set<UUID> coops = new HashSet<>();

        public AreaIsland(Area area) {
            this.area = area;
        }

        @Override
        public SuperiorPlayer getOwner() {
            return getPlayer(area.owner);
        }

        @Override
        public boolean isMember(SuperiorPlayer player) {
            return area.trusts(player.getUniqueId());
        }

        @Override
        public boolean isCoop(SuperiorPlayer player) {
            return coops.contains(player.getUniqueId());
        }

        /** Members and coops hold every privilege; visitors none. */
        @Override
        public boolean hasPermission(SuperiorPlayer player, IslandPrivilege privilege) {
            return privilege != null && (isMember(player) || isCoop(player));
        }

        @Override
        public String toString() {
            return area + " coops " + coops;
        }
    }
}
