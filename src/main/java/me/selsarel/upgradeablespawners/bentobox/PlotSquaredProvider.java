/*
 * Adapts PlotSquared to the ProtectionProvider rules. It turns each Bukkit location into a
 * PlotSquared location and looks up the plot through the PlotAPI held in plotApi. Break, build and
 * interact all come down to one rule: the player must be added to the plot at the block. Trust
 * also accepts the plot owner. A location outside any plot area or plot counts as no region, so
 * these permission checks deny and trust checks fall back to allowWilderness.
 */
package me.selsarel.upgradeablespawners.bentobox;

import com.plotsquared.core.PlotAPI;
import com.plotsquared.core.plot.Plot;
import com.plotsquared.core.plot.PlotArea;
import com.plotsquared.core.plot.flag.implementations.InstabreakFlag;
import com.sk89q.worldedit.math.BlockVector3;

import java.util.UUID;

import me.selsarel.upgradeablespawners.core.regions.AbstractRegionManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlotSquaredProvider extends ProtectionProvider {
    /**
     * This one PlotAPI serves both hasWorld and getPlot.
     */
    private final PlotAPI plotApi = new PlotAPI();

    public PlotSquaredProvider(String name) {
        super(name, true);

        this.postInit();
    }

    @Override
    public final boolean canBreak(Player player, Block block) {
        // canBreak, canBuild and canInteract use the same added-player test, so they always agree.
        return isAdded(player.getUniqueId(), block.getLocation());
    }

    @Override
    public final boolean canBuild(Player player, Block block) {
        return isAdded(player.getUniqueId(), block.getLocation());
    }

    @Override
    public final boolean canInteract(Player player, Block block) {
        return isAdded(player.getUniqueId(), block.getLocation());
    }

    @Override
    public final boolean canOpenObjectMenu(Player player, Location location, Material type) {
        return this.isTrusted(player, location, false);
    }

    @Nullable
    @Override
    public final TrustCheck get(Location location) {
        // A world without a plot area gives null, meaning PlotSquared has no region there.
        if (!this.hasWorld(location.getWorld())) {
            return null;
        }

        Plot plot;
        if ((plot = this.getPlot(location)) == null) {
            // Inside a plot world but off any plot, a check still exists and rejects everyone,
            // unlike the null returned for other worlds.
            return new TrustCheck() {
                @Override
                public final boolean isTrusted(UUID uuid) {
                    return false;
                }
            };
        }

        return new TrustCheck() {
            @Override
            public final boolean isTrusted(UUID uuid) {
                // Either ownership or being added to the plot is enough for trust.
                if (!plot.isOwner(uuid) && !plot.isAdded(uuid)) {
                    return false;
                }

                return true;
            }
        };
    }

    @NotNull
    @Override
    public final AbstractRegionManager.ProviderType getType() {
        return AbstractRegionManager.ProviderType.CLAIMING;
    }

    @Override
    public final boolean hasWorld(World world) {
        // Plot areas are matched by the world's name.
        return this.plotApi.getPlotSquared().getPlotAreaManager().hasPlotArea(world.getName());
    }

    @Override
    public final boolean isOwner(UUID playerUID, Location location) {
        Plot plot;
        if ((plot = this.getPlot(location)) == null) {
            return false;
        }

        return plot.isOwner(playerUID);
    }

    @Override
    public final boolean isPriorized() {
        return true;
    }

    @Override
    public final boolean isRegion(Location location) {
        if (this.getPlot(location) != null) {
            return true;
        }

        return false;
    }

    @Override
    public final boolean isTrusted(Player player, Location location, boolean allowWilderness) {
        return this.isTrusted(player.getUniqueId(), location, allowWilderness);
    }

    @Override
    public final boolean isTrusted(UUID uuid, Location location, boolean allowWilderness) {
        Plot plot;
        if ((plot = this.getPlot(location)) == null) {
            return allowWilderness;
        }

        // A player who is neither owner nor added is refused, even though the location is inside a
        // plot.
        if (!plot.isOwner(uuid) && !plot.isAdded(uuid)) {
            return false;
        }

        return true;
    }

    @Override
    public final boolean shouldDropItem(UUID playerUID, Location location) {
        Plot plot;
        // A plot whose InstabreakFlag is true returns false, so blocks broken there drop nothing;
        // no plot or the flag off gives true.
        if ((plot = this.getPlot(location)) != null && plot.getFlag(InstabreakFlag.class) == true) {
            return false;
        }

        return true;
    }

    @Override
    public final void test(Location location) throws Throwable {}

    private boolean isAdded(UUID playerUID, Location location) {
        Plot plot;
        if ((plot = this.getPlot(location)) == null) {
            return false;
        }

        // Only isAdded is consulted here, whereas isTrusted also checks isOwner.
        return plot.isAdded(playerUID);
    }

    @Nullable
    private Plot getPlot(Location location) {
        // Built from the block coordinates and the world name, with yaw and pitch set to 0.
        com.plotsquared.core.location.Location loc = com.plotsquared.core.location.Location.at(location.getWorld().getName(),
                BlockVector3.at(location.getBlockX(), location.getBlockY(), location.getBlockZ()),
                0, 0);

        PlotArea plotArea;
        // Null when the location lies in no plot area; plotArea.getPlot can still return null off
        // any plot, and that null passes straight to callers.
        if ((plotArea = this.plotApi.getPlotSquared().getPlotAreaManager().getPlotArea(loc)) == null) {
            return null;
        }

        return plotArea.getPlot(loc);
    }
}
