// Stand-in for the SuperiorSkyblock2 plug-in. Console: claim <owner> <member|-> <world> <x1> <z1> <x2> <z2> | coop <world> <x> <z> <player> | list
package com.bgsoftware.superiorskyblock;

import com.bgsoftware.superiorskyblock.api.SuperiorSkyblockAPI;
import com.bgsoftware.superiorskyblock.api.SuperiorSkyblockAPI.AreaIsland;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.StandIn;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Area;

public class SuperiorSkyblockStandIn extends JavaPlugin implements StandIn {
    @Override
    public void onDisable() {
        SuperiorSkyblockAPI.ISLANDS.clear();
    }

    @Override
    public String control(String[] args) {
        if (args.length >= 1 && args[0].equals("claim")) {
            AreaIsland island = new AreaIsland(Area.parse(args, 1));
            SuperiorSkyblockAPI.ISLANDS.add(island);
            return "island " + island;
        }
        if (args.length == 5 && args[0].equals("coop")) {
            World world = Bukkit.getWorld(args[1]);
            AreaIsland island = world == null ? null : (AreaIsland) SuperiorSkyblockAPI.getIslandAt(new Location(world, Integer.parseInt(args[2]), 64, Integer.parseInt(args[3])));
            if (island == null) return "no island there";
            island.coops.add(Area.id(args[4]));
            return "island " + island;
        }
        if (args.length == 1 && args[0].equals("list")) return String.valueOf(SuperiorSkyblockAPI.ISLANDS);
        return "usage: claim <owner> <member|-> <world> <x1> <z1> <x2> <z2> | coop <world> <x> <z> <player> | list";
    }
}
