// Stand-in for the Towny plug-in. Console: claim <mayor> <resident|-> <world> <x1> <z1> <x2> <z2> (claims every chunk touched) | list
package com.palmergames.bukkit.towny;

import java.util.HashMap;
import java.util.Map;

import com.palmergames.bukkit.towny.object.Town;
import com.palmergames.bukkit.towny.object.TownBlock;
import com.palmergames.bukkit.towny.object.WorldCoord;

import org.bukkit.craftbukkit.StandIn;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Area;

public class TownyStandIn extends JavaPlugin implements StandIn {
    /** Town blocks by {@link WorldCoord#key()}. */
    public static final Map<String, TownBlock> TOWN_BLOCKS = new HashMap<>();
    private int towns;

    @Override
    public void onDisable() {
        TOWN_BLOCKS.clear();
    }

    @Override
    public String control(String[] args) {
        if (args.length >= 1 && args[0].equals("claim")) {
            Area area = Area.parse(args, 1);
            Town town = new Town("town" + ++towns, area);
            TownBlock block = new TownBlock(town);
            int blocks = 0;
            for (int cx = area.minX >> 4; cx <= area.maxX >> 4; cx++) {
                for (int cz = area.minZ >> 4; cz <= area.maxZ >> 4; cz++, blocks++) {
                    TOWN_BLOCKS.put(new WorldCoord(area.world, cx, cz).key(), block);
                }
            }
            return "town " + town + " with " + blocks + " town blocks";
        }
        if (args.length == 1 && args[0].equals("list")) return TOWN_BLOCKS.size() + " town blocks " + TOWN_BLOCKS.keySet();
        return "usage: claim <mayor> <resident|-> <world> <x1> <z1> <x2> <z2> | list";
    }
}
