/*
 * Gathers integrations with land-protection plugins, called providers, and answers questions about
 * players and locations by asking them. Each constructor makes the new manager the static instance
 * and writes the two static flags. onLoad builds the Lands and WorldGuard providers when those
 * plugins are present and runs each registered provider's onLoad. One tick after onEnable, the
 * manager builds integrations for the other enabled plugins and runs subInit and each provider's
 * onEnable. Providers enter through addProvider, which filters by type, rejects disabled plugins
 * and duplicate names, and runs a trial check. The can* checks and isTrusted answer yes once one
 * provider allows.
 */
package me.selsarel.upgradeablespawners.core.regions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.bentobox.BentoBoxProtection;
import me.selsarel.upgradeablespawners.bentobox.GriefPreventionHook;
import me.selsarel.upgradeablespawners.bentobox.IridiumSkyblockHook;
import me.selsarel.upgradeablespawners.bentobox.LandsProvider;
import me.selsarel.upgradeablespawners.bentobox.PlotSquaredProvider;
import me.selsarel.upgradeablespawners.bentobox.ProtectionProvider;
import me.selsarel.upgradeablespawners.bentobox.ResidenceHook;
import me.selsarel.upgradeablespawners.bentobox.ServerProtectionHook;
import me.selsarel.upgradeablespawners.bentobox.SuperiorSkyblockHook;
import me.selsarel.upgradeablespawners.bentobox.TownyHook;
import me.selsarel.upgradeablespawners.bentobox.TrustCheck;
import me.selsarel.upgradeablespawners.bentobox.UltraRegionsHook;
import me.selsarel.upgradeablespawners.bentobox.WorldGuardProvider;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRegionManager {

    /**
     * Both static flags are overwritten by every constructor, so the last manager built decides
     * them; with ALLOW_TRUSTED false, canBreak, canBuild, canInteract and canOpenObjectMenu return
     * false without asking any provider.
     */
    public static boolean ALLOW_TRUSTED;
    public static boolean GLOBAL_REGIONS;
    /**
     * Set to the newest manager at construction; get() returns null until one exists.
     */
    private static AbstractRegionManager instance;

    public final Plugin plugin;
    @Nullable
    public final String flagName;
    /**
     * Keyed by lower-cased provider name so that hasProvider and getProvider ignore case: a
     * provider named WorldGuard is stored and found as worldguard. Being a HashMap, it iterates in
     * no particular order, not in registration order.
     */
    private final Map<String, ProtectionProvider> providers = new HashMap<>();
    /**
     * When true, onEnable logs the success line only for priorized providers.
     */
    private final boolean silentNonPrio;
    /**
     * Provider types this manager accepts; addProvider quietly skips any other type.
     */
    private final ProviderType[] types;
    /**
     * Holds the registered SERVER-type providers, cast to ServerProtectionHook, alongside their
     * entries in providers.
     */
    private final Collection<ServerProtectionHook> serverProtectionProviders = new ArrayList<>();
    @Nullable
    private LandsProvider landsProvider;

    public AbstractRegionManager(Plugin plugin, @Nullable String flagName, boolean allowTrusted, boolean globalRegions) {
        this(plugin, false, ProviderType.values(), flagName, allowTrusted, globalRegions);
    }

    public AbstractRegionManager(Plugin plugin, boolean silentNonPrio, ProviderType[] types, @Nullable String flagName, boolean allowTrusted, boolean globalRegions) {
        instance = this;
        GLOBAL_REGIONS = globalRegions;
        ALLOW_TRUSTED = allowTrusted;
        this.plugin = plugin;
        this.silentNonPrio = silentNonPrio;
        this.types = types;
        this.flagName = flagName;
    }

    public static AbstractRegionManager get() {
        return instance;
    }

    /**
     * Returns true without registering when the provider's type is not allowed. Returns false when
     * its plugin is not enabled or the trial check fails, and throws when the name, ignoring case,
     * is already taken. A SERVER provider is also added to serverProtectionProviders.
     */
    public boolean addProvider(ProtectionProvider provider) throws IllegalArgumentException {
        boolean passType = false;

        for (ProviderType type : types) {
            if (provider.getType() == type) {
                passType = true;
                break;
            }
        }

        if (!passType) {
            return true;
        }

        if (provider.getPlugin() == null) {
            plugin.getLogger().warning("Could not add region provider: Plugin " + provider.getName() + " is not enabled.");
            return false;
        }

        // Runs after the enabled check, so a duplicate whose plugin is disabled gets false rather
        // than an exception.
        if (hasProvider(provider.getName())) {
            throw new IllegalArgumentException("The provider " + provider.getName() + " is already registered.");
        }

        List<World> worlds = Bukkit.getWorlds();

        // The trial check uses the spawn of the first loaded world and is skipped when no world is
        // loaded yet.
        if (!worlds.isEmpty()) {
            try {
                provider.test(worlds.get(0).getSpawnLocation());
            } catch (Throwable e) {
                plugin.getLogger().warning("Integration test failed. Please make sure plugin " + provider.getPlugin().getName() + " is up to date and enabled correctly.");
                e.printStackTrace();
                return false;
            }
        }

        this.providers.put(provider.getName().toLowerCase(), provider);

        if (provider.getType() == ProviderType.SERVER) {
            this.serverProtectionProviders.add((ServerProtectionHook) provider);
        }

        return true;
    }

    /**
     * Asks the priorized providers in turn and returns true at the first that allows breaking; if
     * none allows, or there are no providers at all, the result is false. A provider that throws
     * is reported through printFail and the loop moves on to the next.
     */
    public boolean canBreak(Player player, Block block) {
        if (!ALLOW_TRUSTED) {
            return false;
        }

        for (ProtectionProvider provider : getPriorizedProviders()) {
            try {
                if (provider.canBreak(player, block)) {
                    return true;
                }
            } catch (Throwable e) {
                printFail(e, provider);
            }
        }

        return false;
    }

    /**
     * Same rule as canBreak, for building.
     */
    public boolean canBuild(Player player, Block block) {
        if (!ALLOW_TRUSTED) {
            return false;
        }

        for (ProtectionProvider provider : getPriorizedProviders()) {
            try {
                if (provider.canBuild(player, block)) {
                    return true;
                }
            } catch (Throwable e) {
                printFail(e, provider);
            }
        }

        return false;
    }

    /**
     * Same rule as canBreak, for interacting.
     */
    public boolean canInteract(Player player, Block block) {
        if (!ALLOW_TRUSTED) {
            return false;
        }

        for (ProtectionProvider provider : getPriorizedProviders()) {
            try {
                if (provider.canInteract(player, block)) {
                    return true;
                }
            } catch (Throwable e) {
                printFail(e, provider);
            }
        }

        return false;
    }

    /**
     * Same rule as canBreak, for opening the menu of a block of the given material at the
     * location.
     */
    public boolean canOpenObjectMenu(Player player, Location location, Material type) {
        if (!ALLOW_TRUSTED) {
            return false;
        }

        for (ProtectionProvider provider : getPriorizedProviders()) {
            try {
                if (provider.canOpenObjectMenu(player, location, type)) {
                    return true;
                }
            } catch (Throwable e) {
                printFail(e, provider);
            }
        }

        return false;
    }

    public LandsProvider getLandsProvider() {
        return this.landsProvider;
    }

    /**
     * The base class treats every registered provider as priorized and returns the live values
     * view of the map; subclasses can narrow the set.
     */
    public Collection<ProtectionProvider> getPriorizedProviders() {
        return this.providers.values();
    }

    /**
     * Looks up by lower-cased name and returns null when none is registered; a null name throws
     * from toLowerCase.
     */
    @Nullable
    public ProtectionProvider getProvider(String name) {
        return this.providers.get(name.toLowerCase());
    }

    public Collection<ProtectionProvider> getProviders() {
        return this.providers.values();
    }

    /**
     * Maps each provider to the region it reports at the location. Providers that do not cover the
     * location's world, or that the predicate rejects, are not asked, and a null region leaves no
     * entry.
     */
    public Map<ProtectionProvider, TrustCheck> getRegions(Location location, boolean priorized, Predicate<ProtectionProvider> predicate) {
        Map<ProtectionProvider, TrustCheck> regions = new HashMap<>();

        for (ProtectionProvider provider : priorized ? getPriorizedProviders() : getProviders()) {
            if (!provider.hasWorld(location.getWorld()) || !predicate.test(provider)) {
                continue;
            }

            TrustCheck region = provider.get(location);

            if (region != null) {
                regions.put(provider, region);
            }
        }

        return regions;
    }

    public Collection<ServerProtectionHook> getServerProtectionProviders() {
        return this.serverProtectionProviders;
    }


    public boolean hasProvider(String name) {
        return this.providers.containsKey(name.toLowerCase());
    }

    public abstract void initLandsProvider(Plugin plugin);

    /**
     * True when any priorized provider reports the player as owner at the location.
     */
    public boolean isOwner(UUID playerUID, Location location) {
        for (ProtectionProvider provider : getPriorizedProviders()) {
            if (provider.isOwner(playerUID, location)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike isOwner, this asks all providers, not only priorized ones.
     */
    public boolean isRegion(Location location) {
        for (ProtectionProvider provider : getProviders()) {
            if (provider.isRegion(location)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true as soon as a provider's region at the location trusts the player, and returns
     * allowWilderness when there are no providers. Otherwise allowWilderness only counts when no
     * provider has a region there. Example: A has no region and B has one that does not trust the
     * player, so isRegion is true and the result is false even with allowWilderness true. A
     * provider that throws is logged and skipped.
     */
    public boolean isTrusted(UUID uuid, Location location, boolean allowWilderness, boolean onlyPrio) {
        Collection<ProtectionProvider> providers;

        if ((providers = onlyPrio ? getPriorizedProviders() : getProviders()).isEmpty()) {
            return allowWilderness;
        }

        boolean isRegion = false;
        for (ProtectionProvider provider : providers) {
            try {
                TrustCheck region;

                if ((region = provider.get(location)) == null) {
                    continue;
                }

                isRegion = true;

                if (region.isTrusted(uuid)) {
                    return true;
                }
            } catch (Throwable e) {
                printFail(e, provider);
            }
        }

        //If false, then it isn't in a region.
        if (!isRegion && allowWilderness) {
            return true;
        }

        return false;
    }

    /**
     * Defers setup by one server tick through the scheduler, so plugins enabled after this one
     * already count as enabled when initializeProviders checks them.
     */
    public void onEnable() {
        Bukkit.getScheduler().runTaskLater(SpawnerPluginCore.getInstance().getPlugin(), () -> {
            initializeProviders();

            getProviders().forEach(provider -> {
                try {
                    provider.onEnable();
                } catch (Throwable e) {
                    plugin.getLogger().warning("Failed to execute delay enable task for provider: " + provider.getName());
                    e.printStackTrace();
                    // Only ends this provider's lambda: the provider stays registered, just
                    // without the success log.
                    return;
                }


                if (!silentNonPrio || provider.isPriorized()) {
                    plugin.getLogger().info("Successfully added region provider: " + provider.getName() + " Type: " + provider.getType());
                }
            });
        }, 1L);
    }

    /**
     * getProvider reads back whatever initLandsProvider registered under lands, and the cast takes
     * it to be a LandsProvider.
     */
    public void onLoad() {
        if (Bukkit.getPluginManager().getPlugin("Lands") != null && !this.plugin.getName().equals("Lands")) {
            initLandsProvider(this.plugin);
            this.landsProvider = (LandsProvider) getProvider("lands");
        }

        if (Bukkit.getPluginManager().getPlugin("WorldGuard") != null) {
            new WorldGuardProvider("WorldGuard");
        }

        this.getProviders().forEach(provider -> {
            try {
                provider.onLoad();
            } catch (Throwable e) {
                this.plugin.getLogger().warning("Failed to load provider for region checks: " + provider.getName());
                e.printStackTrace();
            }
        });
    }

    protected abstract void subInit();

    /**
     * Builds an integration for each listed plugin that is enabled and not yet registered, using a
     * separate try for each so one failing integration does not block the others, then runs the
     * subclass hook subInit.
     */
    private void initializeProviders() {
        PluginManager pm = Bukkit.getPluginManager();
        String[] pluginNames = new String[]{"GriefPrevention", "GriefPrevention", "Towny", "SuperiorSkyblock2", "BentoBox", "Residence", "WorldGuard", "IridiumSkyblock", "UltraRegions", "PlotSquared"};

        for (String pluginName : pluginNames) {
            try {
                // The hasProvider check keeps a name that is already registered, such as one added
                // during onLoad, from being built again, which addProvider would reject with an
                // exception.
                if (pm.isPluginEnabled(pluginName) && !hasProvider(pluginName)) {
                    switch (pluginName) {
                        case "GriefPrevention":
                            new GriefPreventionHook(pluginName);
                            break;
                        case "Towny":
                            new TownyHook(pluginName);
                            break;
                        case "SuperiorSkyblock2":
                            new SuperiorSkyblockHook(pluginName);
                            break;
                        case "BentoBox":
                            new BentoBoxProtection(pluginName);
                            break;
                        case "Residence":
                            new ResidenceHook(pluginName);
                            break;
                        case "WorldGuard":
                            new WorldGuardProvider(pluginName);
                            break;
                        case "IridiumSkyblock":
                            new IridiumSkyblockHook(pluginName);
                            break;
                        case "UltraRegions":
                            new UltraRegionsHook(pluginName);
                            break;
                        case "PlotSquared":
                            new PlotSquaredProvider(pluginName);
                            break;
                        default:
                            throw new IllegalArgumentException("Plugin " + pluginName + " is not a valid integration.");
                    }
                }
            } catch (Throwable e) {
                this.plugin.getLogger().warning("Failed to initialize 3rd party integration: " + pluginName);
                e.printStackTrace();
            }
        }

        try {
            subInit();
        } catch (Throwable e) {
            this.plugin.getLogger().warning("Failed to run 3rd party sub init.");
            e.printStackTrace();
        }
    }

    private void printFail(Throwable e, ProtectionProvider provider) {
        plugin.getLogger().warning("Failed to access integration check. Is plugin " + provider.getName() + " outdated?");
        e.printStackTrace();
    }

    /**
     * The categories that addProvider filters by; SERVER providers are also tracked in
     * serverProtectionProviders.
     */
    public enum ProviderType {
        CLAIMING, SERVER, SKYBLOCK
    }
}
