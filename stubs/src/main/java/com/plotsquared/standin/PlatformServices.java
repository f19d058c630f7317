// Stand-in for the PlotSquared plug-in's platform services that plotsquared-core injects into every plot (world access,
// region and schematic handling). The stand-in generates, copies and pastes nothing: only the world lookup answers.
package com.plotsquared.standin;

import java.util.Collection;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import com.plotsquared.core.configuration.caption.Caption;
import com.plotsquared.core.inject.factory.ProgressSubscriberFactory;
import com.plotsquared.core.location.Location;
import com.plotsquared.core.player.PlotPlayer;
import com.plotsquared.core.plot.Plot;
import com.plotsquared.core.plot.PlotManager;
import com.plotsquared.core.queue.QueueCoordinator;
import com.plotsquared.core.util.RegionManager;
import com.plotsquared.core.util.SchematicHandler;
import com.plotsquared.core.util.StringComparison;
import com.plotsquared.core.util.WorldUtil;
import com.sk89q.jnbt.CompoundTag;
import com.sk89q.worldedit.math.BlockVector2;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.biome.BiomeType;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockType;
import com.sk89q.worldedit.world.entity.EntityType;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;

final class PlatformServices {
    private PlatformServices() {
    }

    /**
     * Every override except isWorld throws UnsupportedOperationException. Any plotsquared-core
     * path that reads or sets a sign, biome, block, spawn, health or food level through this
     * WorldUtil fails, where PlotSquared's Bukkit platform answers from the server.
     */
    static final class Worlds extends WorldUtil {
        @Override
        public boolean isWorld(String world) {
            return Bukkit.getWorld(world) != null;
        }

        @Override
        public String[] getSignSynchronous(Location location) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Location getSpawn(String world) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setSpawn(Location location) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void saveWorld(String world) {
            throw new UnsupportedOperationException();
        }

        @Override
        public StringComparison<BlockState>.ComparisonResult getClosestBlock(String name) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setSign(Location location, Caption[] lines, TagResolver... replacements) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void getBiome(String world, int x, int z, Consumer<BiomeType> result) {
            throw new UnsupportedOperationException();
        }

        @Override
        public BiomeType getBiomeSynchronous(String world, int x, int z) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void getBlock(Location location, Consumer<BlockState> result) {
            throw new UnsupportedOperationException();
        }

        @Override
        public BlockState getBlockSynchronous(Location location) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void getHighestBlock(String world, int x, int z, IntConsumer result) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getHighestBlockSynchronous(String world, int x, int z) {
            throw new UnsupportedOperationException();
        }

        @Override
        public World getWeWorld(String world) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void refreshChunk(int x, int z, String world) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isBlockSame(BlockState block1, BlockState block2) {
            throw new UnsupportedOperationException();
        }

        @Override
        public double getHealth(PlotPlayer<?> player) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setHealth(PlotPlayer<?> player, double health) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getFoodLevel(PlotPlayer<?> player) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setFoodLevel(PlotPlayer<?> player, int foodLevel) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Set<EntityType> getTypesInCategory(String category) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Collection<BlockType> getTileEntityTypes() {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getTileEntityCount(String world, BlockVector2 chunk) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Counting entities, clearing and regenerating all throw UnsupportedOperationException here.
     * PlotSquared's Bukkit region manager carries these out on the world.
     */
    static final class Regions extends RegionManager {
        Regions(WorldUtil worldUtil, ProgressSubscriberFactory subscriberFactory) {
            super(worldUtil, null, subscriberFactory);
        }

        @Override
        public int[] countEntities(Plot plot) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean handleClear(Plot plot, Runnable whenDone, PlotManager manager, PlotPlayer<?> player) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean regenerateRegion(Location pos1, Location pos2, boolean ignoreAugment, Runnable whenDone) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clearAllEntities(Location pos1, Location pos2) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * restoreTile throws UnsupportedOperationException instead of restoring the tile entity data,
     * as PlotSquared's Bukkit schematic handler does, so pasting a schematic with tile entities
     * fails.
     */
    static final class Schematics extends SchematicHandler {
        Schematics(WorldUtil worldUtil, ProgressSubscriberFactory subscriberFactory) {
            super(worldUtil, subscriberFactory);
        }

        @Override
        public boolean restoreTile(QueueCoordinator queue, CompoundTag tag, int x, int y, int z) {
            throw new UnsupportedOperationException();
        }
    }
}
