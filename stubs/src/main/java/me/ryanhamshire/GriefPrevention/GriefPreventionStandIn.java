// Stand-in for the GriefPrevention plug-in. Console: claim <owner> <member|-> <world> <x1> <z1> <x2> <z2> | list
package me.ryanhamshire.GriefPrevention;

import org.bukkit.craftbukkit.StandIn;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Area;

public class GriefPreventionStandIn extends JavaPlugin implements StandIn {
    @Override
    public void onEnable() {
        // GriefPrevention's instance is the plug-in itself; here it is a separate holder.
        GriefPrevention.instance = new GriefPrevention();
    }

    @Override
    public void onDisable() {
        GriefPrevention.instance = null;
    }

    @Override
    public String control(String[] args) {
        if (GriefPrevention.instance == null) return "GriefPrevention is not enabled";
        if (args.length >= 1 && args[0].equals("claim")) {
            Claim claim = new Claim(Area.parse(args, 1));
            // Overlapping claims are accepted, unlike GriefPrevention's createClaim.
            GriefPrevention.instance.dataStore.claims.add(claim);
            return "claim " + claim;
        }
        if (args.length == 1 && args[0].equals("list")) return String.valueOf(GriefPrevention.instance.dataStore.claims);
        return "usage: claim <owner> <member|-> <world> <x1> <z1> <x2> <z2> | list";
    }
}
