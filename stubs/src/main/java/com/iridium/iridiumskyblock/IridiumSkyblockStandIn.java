// Stand-in for the IridiumSkyblock plug-in. Console: claim <owner> <member|-> <world> <x1> <z1> <x2> <z2> | list
package com.iridium.iridiumskyblock;

import com.iridium.iridiumskyblock.api.IridiumSkyblockAPI;
import com.iridium.iridiumskyblock.database.Island;

import org.bukkit.craftbukkit.StandIn;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Area;

public class IridiumSkyblockStandIn extends JavaPlugin implements StandIn {
    @Override
    public void onEnable() {
        IridiumSkyblockAPI.setInstance(new IridiumSkyblockAPI());
    }

    @Override
    public void onDisable() {
        IridiumSkyblockAPI.setInstance(null);
    }

    @Override
    public String control(String[] args) {
        IridiumSkyblockAPI api = IridiumSkyblockAPI.getInstance();
        if (api == null) return "IridiumSkyblock is not enabled";
        if (args.length >= 1 && args[0].equals("claim")) {
            Island island = new Island(Area.parse(args, 1));
            api.islands.add(island);
            return "island " + island;
        }
        if (args.length == 1 && args[0].equals("list")) return String.valueOf(api.islands);
        return "usage: claim <owner> <member|-> <world> <x1> <z1> <x2> <z2> | list";
    }
}
