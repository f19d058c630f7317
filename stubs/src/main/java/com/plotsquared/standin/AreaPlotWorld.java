// Stand-in plot world of the PlotSquared stand-in (a plotsquared-core PlotArea): the whole world, its plots the claimed areas.
package com.plotsquared.standin;

import com.plotsquared.core.configuration.ConfigurationNode;
import com.plotsquared.core.configuration.ConfigurationSection;
import com.plotsquared.core.plot.PlotArea;
import com.plotsquared.core.plot.PlotManager;

final class AreaPlotWorld extends PlotArea {
    AreaPlotWorld(String world) {
        super(world, null, null, null, null, null, null);
    }

    @Override
    protected PlotManager createManager() {
        return new AreaPlotManager(this);
    }

    @Override
    public void loadConfiguration(ConfigurationSection config) {
    }

    @Override
    public ConfigurationNode[] getSettingNodes() {
        return new ConfigurationNode[0];
    }
}
