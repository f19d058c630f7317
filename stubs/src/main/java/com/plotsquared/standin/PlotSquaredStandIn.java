// Stand-in for the PlotSquared plug-in: starts the served plotsquared-core on this platform. A claim makes its world a plot
// world (one plot area) and adds one plot: the area, owned by the owner, with the member trusted; the rest is road.
// Console: claim <owner> <member|-> <world> <x1> <z1> <x2> <z2> | list
package com.plotsquared.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.stream.Collectors;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Provides;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.plotsquared.core.PlotAPI;
import com.plotsquared.core.PlotPlatform;
import com.plotsquared.core.PlotSquared;
import com.plotsquared.core.generator.GeneratorWrapper;
import com.plotsquared.core.generator.IndependentPlotGenerator;
import com.plotsquared.core.inject.factory.ProgressSubscriberFactory;
import com.plotsquared.core.location.BlockLoc;
import com.plotsquared.core.listener.PlotListener;
import com.plotsquared.core.location.World;
import com.plotsquared.core.player.PlotPlayer;
import com.plotsquared.core.plot.Plot;
import com.plotsquared.core.plot.PlotArea;
import com.plotsquared.core.plot.PlotId;
import com.plotsquared.core.plot.world.DefaultPlotAreaManager;
import com.plotsquared.core.plot.world.PlotAreaManager;
import com.plotsquared.core.queue.subscriber.DefaultProgressSubscriber;
import com.plotsquared.core.queue.subscriber.ProgressSubscriber;
import com.plotsquared.core.util.EventDispatcher;
import com.plotsquared.core.util.RegionManager;
import com.plotsquared.core.util.SchematicHandler;
import com.plotsquared.core.util.WorldUtil;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.StandIn;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Area;

/**
 * The first claim in a world makes its plot area and registers it with the core; later claims in
 * that world reuse the area and add to its manager.
 */
public class PlotSquaredStandIn extends JavaPlugin implements StandIn, PlotPlatform<Player> {
    private final PlotAreaManager plotAreaManager = new DefaultPlotAreaManager();
    private final Injector injector = Guice.createInjector(new AbstractModule() {
        @Override
        protected void configure() {
            install(new FactoryModuleBuilder().implement(ProgressSubscriber.class, DefaultProgressSubscriber.class).build(ProgressSubscriberFactory.class));
            bind(WorldUtil.class).to(PlatformServices.Worlds.class);
            bind(EventDispatcher.class).toProvider(() -> PlotSquared.get().getEventDispatcher());
            bind(PlotListener.class).toProvider(() -> PlotSquared.get().getPlotListener());
        }

        @Provides
        RegionManager regionManager(WorldUtil worldUtil, ProgressSubscriberFactory subscriberFactory) {
            return new PlatformServices.Regions(worldUtil, subscriberFactory);
        }

        @Provides
        SchematicHandler schematicHandler(WorldUtil worldUtil, ProgressSubscriberFactory subscriberFactory) {
            return new PlatformServices.Schematics(worldUtil, subscriberFactory);
        }
    });
    private Locale locale = Locale.ENGLISH;

    @Override
    public void onEnable() {
        if (PlotSquared.get() == null) {
            new PlotSquared(this, "Bukkit");
        }
    }

    @Override
    public String control(String[] args) {
        if (args.length >= 1 && args[0].equals("claim")) {
            Area claim = Area.parse(args, 1);
            PlotArea area = plotAreaManager.getPlotArea(claim.world, null);
            if (area == null) {
                area = new AreaPlotWorld(claim.world);
                new PlotAPI().addPlotArea(area);
            }
            AreaPlotManager manager = (AreaPlotManager) area.getPlotManager();
            manager.claims.add(claim);
            // The id pairs the claim's place in this area's list with 1, so the third claim in a
            // world gives PlotId.of(3, 1); the plot gets no other player lists and no flags.
            PlotId id = PlotId.of(manager.claims.size(), 1);
            Plot plot = new Plot(id, claim.owner, new HashSet<>(claim.members), new HashSet<>(), new HashSet<>(), "", BlockLoc.ZERO,
                    Collections.emptyList(), area, new boolean[4], System.currentTimeMillis(), -1);
            area.addPlotAbs(plot);
            return "plot " + id + " " + claim;
        }
        if (args.length == 1 && args[0].equals("list")) {
            return Arrays.stream(plotAreaManager.getAllPlotAreas()).flatMap(area -> area.getPlots().stream())
                    .map(plot -> plot.getWorldName() + " " + plot.getId() + " owner " + plot.getOwner() + " trusted " + plot.getTrusted())
                    .collect(Collectors.joining("\n"));
        }
        return "usage: claim <owner> <member|-> <world> <x1> <z1> <x2> <z2> | list";
    }

    @Override
    public File getDirectory() {
        return getDataFolder();
    }

    @Override
    public File worldContainer() {
        return getDataFolder().getParentFile().getParentFile();
    }

    @Override
    public int[] serverVersion() {
        return Arrays.stream(Bukkit.getServer().getBukkitVersion().split("-")[0].split("\\.")).mapToInt(Integer::parseInt).toArray();
    }

    @Override
    public int versionMinHeight() {
        // Fixed here, while the Bukkit plug-in derives the height range from the server version.
        return -64;
    }

    @Override
    public int versionMaxHeight() {
        return 319;
    }

    @Override
    public String serverImplementation() {
        return "stand-in server " + Bukkit.getServer().getBukkitVersion();
    }

    @Override
    public String serverNativePackage() {
        return "";
    }

    /** Plots take their services from here (Guice, as the core expects; the progress subscriber factory by assisted inject). */
    @Override
    public Injector injector() {
        return injector;
    }

    @Override
    public PlotAreaManager plotAreaManager() {
        return plotAreaManager;
    }

    @Override
    public Audience consoleAudience() {
        // Audience.empty() drops every message the core sends to the console, where the Bukkit
        // plug-in passes them to the server console.
        return Audience.empty();
    }

    @Override
    public String worldEditImplementations() {
        return "WorldEdit stand-in";
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    @Override
    public World<?> getPlatformWorld(String name) {
        org.bukkit.World world = Bukkit.getWorld(name);
        if (world == null) {
            return World.nullWorld();
        }
        return new World<org.bukkit.World>() {
            @Override
            public org.bukkit.World getPlatformWorld() {
                return world;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public int getMinHeight() {
                return versionMinHeight();
            }

            @Override
            public int getMaxHeight() {
                return versionMaxHeight();
            }
        };
    }

    /** The core's own English captions, copied from its jar into the lang folder that it loads. */
    @Override
    public void copyCaptionMaps() {
        try (InputStream in = PlotSquared.class.getResourceAsStream("/lang/messages_en.json")) {
            Path lang = getDataFolder().toPath().resolve("lang");
            Files.createDirectories(lang);
            Files.copy(in, lang.resolve("messages_en.json"), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // The rest of the platform (generators, metrics, players, shutdown, its own injector) is not used by the stand-in.

    @Override
    public void shutdown() {
        // Any core path that reaches shutdown, metrics, generators, player unregistering or these
        // formats fails with this exception instead of acting as the Bukkit plug-in does.
        throw new UnsupportedOperationException();
    }

    @Override
    public void shutdownServer() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void startMetrics() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setGenerator(String world) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unregister(PlotPlayer<?> player) {
        throw new UnsupportedOperationException();
    }

    @Override
    public GeneratorWrapper<?> getGenerator(String world, String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public GeneratorWrapper<?> wrapPlotGenerator(String world, IndependentPlotGenerator generator) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String pluginsFormatted() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toLegacyPlatformString(Component component) {
        throw new UnsupportedOperationException();
    }
}
