// Stand-in for the WorldGuard plug-in. Console: claim <owner> <member|-> <world> <x1> <z1> <x2> <z2> | flag <world> <region> <flag> allow|deny|none | list
package com.sk89q.worldguard;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import org.bukkit.craftbukkit.StandIn;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Area;

public class WorldGuardStandIn extends JavaPlugin implements StandIn {
    private int claims;

    @Override
    public String control(String[] args) {
        WorldGuard wg = WorldGuard.getInstance();
        if (args.length >= 1 && args[0].equals("claim")) {
            Area area = Area.parse(args, 1);
            // Ids count up across all worlds, so the second claim anywhere is claim2; the height
            // range is fixed at -64 to 319.
            ProtectedRegion region = new ProtectedCuboidRegion("claim" + ++claims, BlockVector3.at(area.minX, -64, area.minZ), BlockVector3.at(area.maxX, 319, area.maxZ));
            region.getOwners().add(area.owner);
            region.getMembers().addAll(area.members);
            wg.getPlatform().getRegionContainer().get(area.world).addRegion(region);
            return "region " + region;
        }
        if (args.length == 5 && args[0].equals("flag")) {
            ProtectedRegion region = wg.getPlatform().getRegionContainer().get(args[1]).getRegion(args[2]);
            Flag<?> flag = wg.getFlagRegistry().get(args[3]);
            if (region == null || !(flag instanceof StateFlag state)) return "no region " + args[2] + " or state flag " + args[3];
            // "none" clears the flag; any word but "allow", a typo too, sets deny.
            region.setFlag(state, args[4].equals("none") ? null : args[4].equals("allow"));
            return "region " + region;
        }
        if (args.length == 1 && args[0].equals("list")) {
            StringBuilder out = new StringBuilder();
            for (RegionManager manager : wg.getPlatform().getRegionContainer().getLoaded()) {
                manager.getRegions().values().forEach(region -> out.append(manager.getName()).append(": ").append(region).append('\n'));
            }
            return out.length() == 0 ? "no regions" : out.toString().trim();
        }
        return "usage: claim <owner> <member|-> <world> <x1> <z1> <x2> <z2> | flag <world> <region> <flag> allow|deny|none | list";
    }
}
