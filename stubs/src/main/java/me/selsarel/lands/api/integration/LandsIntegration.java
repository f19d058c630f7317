// Stand-in for the Lands API's LandsIntegration: the plug-in's window on the Lands stand-in's lands and levels.
package me.selsarel.lands.api.integration;

import me.selsarel.lands.api.LandsStandIn;
import me.selsarel.lands.api.land.Area;
import me.selsarel.lands.api.land.Land;
import me.selsarel.lands.api.levels.LevelsHandler;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

public class LandsIntegration {
    /** The plugin asking; the stand-in answers every plugin alike. */
    public LandsIntegration(Plugin plugin) {
    }

    public Land getLand(Location location) {
        LandsStandIn lands = LandsStandIn.get();
        return lands == null ? null : lands.landAt(location);
    }

    public Area getAreaByLoc(Location location) {
        LandsStandIn lands = LandsStandIn.get();
        return lands == null ? null : lands.landAt(location);
    }

    public boolean isClaimed(Location location) {
        return getLand(location) != null;
    }

    /** Lands runs in every world while it is enabled (the world itself stands for the land world). */
    public World getLandWorld(World world) {
        return LandsStandIn.get() == null ? null : world;
    }

    public LevelsHandler getLevelsHandler() {
        return LandsStandIn.get();
    }

    /** Runs once Lands has loaded (now, if it has) and again whenever its levels change. */
    public void onLoad(Runnable runnable) {
        LandsStandIn.whenLoaded(runnable);
    }
}
