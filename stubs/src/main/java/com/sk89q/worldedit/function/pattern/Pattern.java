// Stand-in for WorldEdit's block pattern type, named in plotsquared-core's PlotManager (no patterns are applied here).
package com.sk89q.worldedit.function.pattern;

public interface Pattern {
}
