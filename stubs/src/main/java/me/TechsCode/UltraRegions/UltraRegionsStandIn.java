// Stand-in for the UltraRegions plug-in. Console: claim <owner> <member|-> <world> <x1> <z1> <x2> <z2> (members are kept, the API names only the owner) | list
package me.TechsCode.UltraRegions;

import me.TechsCode.UltraRegions.storage.Region;

import org.bukkit.craftbukkit.StandIn;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Area;

public class UltraRegionsStandIn extends JavaPlugin implements StandIn {
    @Override
    public void onEnable() {
        UltraRegions.reset(true);
    }

    @Override
    public void onDisable() {
        UltraRegions.reset(false);
    }

    @Override
    public String control(String[] args) {
        if (UltraRegions.getAPI() == null) return "UltraRegions is not enabled";
        if (args.length >= 1 && args[0].equals("claim")) {
            Area area = Area.parse(args, 1);
            Region region = new Region(area.owner, area);
            UltraRegions.getAPI().getWorlds().get(area.world).regions.add(region);
            return "region " + region;
        }
        if (args.length == 1 && args[0].equals("list")) return UltraRegions.getAPI().getWorlds().toString();
        return "usage: claim <owner> <member|-> <world> <x1> <z1> <x2> <z2> | list";
    }
}
