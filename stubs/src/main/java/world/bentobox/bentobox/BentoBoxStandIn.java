// Stand-in for the BentoBox plug-in. Console: claim <owner> <member|-> <world> <x1> <z1> <x2> <z2> | list
package world.bentobox.bentobox;

import org.bukkit.craftbukkit.StandIn;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Area;
import world.bentobox.bentobox.database.objects.Island;

public class BentoBoxStandIn extends JavaPlugin implements StandIn {
    @Override
    public void onEnable() {
        BentoBox.setInstance(new BentoBox());
    }

    @Override
    public void onDisable() {
        BentoBox.setInstance(null);
    }

    @Override
    public String control(String[] args) {
        if (BentoBox.getInstance() == null) return "BentoBox is not enabled";
        if (args.length >= 1 && args[0].equals("claim")) {
            Island island = new Island(Area.parse(args, 1));
            // Overlapping claims are accepted, and getIslandAt returns the earliest added island
            // that covers a location.
            BentoBox.getInstance().getIslands().islands.add(island);
            return "island " + island;
        }
        if (args.length == 1 && args[0].equals("list")) return String.valueOf(BentoBox.getInstance().getIslands().islands);
        return "usage: claim <owner> <member|-> <world> <x1> <z1> <x2> <z2> | list";
    }
}
