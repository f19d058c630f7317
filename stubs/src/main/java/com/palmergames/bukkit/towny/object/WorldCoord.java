// Stand-in for Towny's WorldCoord: a world and a 16x16 town block (chunk) position.
package com.palmergames.bukkit.towny.object;

import com.palmergames.bukkit.towny.TownyStandIn;
import com.palmergames.bukkit.towny.exceptions.NotRegisteredException;

import org.bukkit.Location;

public class WorldCoord {
    private final String world;
    private final int x, z;

    public WorldCoord(String world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public static WorldCoord parseWorldCoord(Location loc) {
        return new WorldCoord(loc.getWorld().getName(), loc.getBlockX() >> 4, loc.getBlockZ() >> 4);
    }

    public TownBlock getTownBlock() throws NotRegisteredException {
        TownBlock block = TownyStandIn.TOWN_BLOCKS.get(key());
        if (block == null) throw new NotRegisteredException("No town block at " + key());
        return block;
    }

    public String key() {
        return world + ":" + x + ":" + z;
    }
}
