// Stand-in for the Residence plug-in. Console: claim <owner> <member|-> <world> <x1> <z1> <x2> <z2> | flag <index> <build|destroy|container> true|false|none | list
package com.bekvon.bukkit.residence;

import java.util.List;

import com.bekvon.bukkit.residence.protection.ClaimedResidence;

import org.bukkit.craftbukkit.StandIn;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Area;

public class ResidenceStandIn extends JavaPlugin implements StandIn {
    @Override
    public void onEnable() {
        Residence.setInstance(new Residence());
    }

    @Override
    public void onDisable() {
        Residence.setInstance(null);
    }

    @Override
    public String control(String[] args) {
        if (Residence.getInstance() == null) return "Residence is not enabled";
        List<ClaimedResidence> residences = Residence.getInstance().getResidenceManager().residences;
        if (args.length >= 1 && args[0].equals("claim")) {
            ClaimedResidence residence = new ClaimedResidence(Area.parse(args, 1));
            residences.add(residence);
            return "residence " + (residences.size() - 1) + ": " + residence;
        }
        if (args.length == 4 && args[0].equals("flag")) {
            ClaimedResidence residence = residences.get(Integer.parseInt(args[1]));
            residence.setFlag(args[2], args[3].equals("none") ? null : Boolean.parseBoolean(args[3]));
            return "residence " + args[1] + ": " + residence;
        }
        if (args.length == 1 && args[0].equals("list")) return String.valueOf(residences);
        return "usage: claim <owner> <member|-> <world> <x1> <z1> <x2> <z2> | flag <index> <build|destroy|container> true|false|none | list";
    }
}
