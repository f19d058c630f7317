// Stand-in plot manager of the PlotSquared stand-in (a plotsquared-core PlotManager): plot (i, 1) is the i-th claimed area,
// every other place is road. It lays out nothing: no generation, roads, merging or clearing.
package com.plotsquared.standin;

import java.util.ArrayList;
import java.util.List;

import com.plotsquared.core.location.Location;
import com.plotsquared.core.player.PlotPlayer;
import com.plotsquared.core.plot.Plot;
import com.plotsquared.core.plot.PlotArea;
import com.plotsquared.core.plot.PlotId;
import com.plotsquared.core.plot.PlotManager;
import com.plotsquared.core.queue.QueueCoordinator;
import com.sk89q.worldedit.function.pattern.Pattern;

import standin.Area;

final class AreaPlotManager extends PlotManager {
    final List<Area> claims = new ArrayList<>();
    private final PlotArea area;

    AreaPlotManager(PlotArea area) {
        super(area);
        this.area = area;
    }

    @Override
    public PlotId getPlotIdAbs(int x, int y, int z) {
        for (int i = 0; i < claims.size(); i++) {
            if (claims.get(i).contains(area.getWorldName(), x, z)) return PlotId.of(i + 1, 1);
        }
        return null;
    }

    @Override
    public PlotId getPlotId(int x, int y, int z) {
        return getPlotIdAbs(x, y, z);
    }

    @Override
    public Location getPlotBottomLocAbs(PlotId id) {
        // An id with no claim behind it throws IndexOutOfBoundsException here. PlotSquared's grid
        // managers work out a corner for any id from the plot and road sizes.
        Area claim = claims.get(id.getX() - 1);
        return Location.at(area.getWorldName(), claim.minX, area.getMinBuildHeight(), claim.minZ);
    }

    @Override
    public Location getPlotTopLocAbs(PlotId id) {
        Area claim = claims.get(id.getX() - 1);
        return Location.at(area.getWorldName(), claim.maxX, area.getMaxBuildHeight(), claim.maxZ);
    }

    @Override
    public Location getSignLoc(Plot plot) {
        return getPlotBottomLocAbs(plot.getId());
    }

    @Override
    public String[] getPlotComponents(PlotId id) {
        return new String[0];
    }

    @Override
    public boolean clearPlot(Plot plot, Runnable whenDone, PlotPlayer<?> actor, QueueCoordinator queue) {
        return false;
    }

    @Override
    public boolean claimPlot(Plot plot, QueueCoordinator queue) {
        return false;
    }

    @Override
    public boolean unClaimPlot(Plot plot, Runnable whenDone, QueueCoordinator queue) {
        return false;
    }

    @Override
    public boolean setComponent(PlotId id, String component, Pattern blocks, PlotPlayer<?> actor, QueueCoordinator queue) {
        return false;
    }

    @Override
    public boolean createRoadEast(Plot plot, QueueCoordinator queue) {
        return false;
    }

    @Override
    public boolean createRoadSouth(Plot plot, QueueCoordinator queue) {
        return false;
    }

    @Override
    public boolean createRoadSouthEast(Plot plot, QueueCoordinator queue) {
        return false;
    }

    @Override
    public boolean removeRoadEast(Plot plot, QueueCoordinator queue) {
        return false;
    }

    @Override
    public boolean removeRoadSouth(Plot plot, QueueCoordinator queue) {
        return false;
    }

    @Override
    public boolean removeRoadSouthEast(Plot plot, QueueCoordinator queue) {
        return false;
    }

    @Override
    public boolean startPlotMerge(List<PlotId> plotIds, QueueCoordinator queue) {
        return false;
    }

    @Override
    public boolean startPlotUnlink(List<PlotId> plotIds, QueueCoordinator queue) {
        return false;
    }

    @Override
    public boolean finishPlotMerge(List<PlotId> plotIds, QueueCoordinator queue) {
        return false;
    }

    @Override
    public boolean finishPlotUnlink(List<PlotId> plotIds, QueueCoordinator queue) {
        return false;
    }
}
