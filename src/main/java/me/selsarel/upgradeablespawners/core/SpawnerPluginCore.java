/*
 * Holds the plugin's shared services in one static instance. init builds the core from the
 * services made at load time, the static onLoad hooks the region providers, and enable later
 * builds the services that depend on other plugins and then sets the enabled flag. Work passed to
 * runWhenEnabled before that flag is set waits in a static list and runs once, in queue order, at
 * the end of enable. Getters for what enable or setEconomyIntegration fills return null until
 * those calls happen, and reload and shutdown later change the hologram service and the flag.
 */
package me.selsarel.upgradeablespawners.core;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.selsarel.upgradeablespawners.config.ConfigFile;
import me.selsarel.upgradeablespawners.core.format.economy.AbstractEconomy;
import me.selsarel.upgradeablespawners.core.hologram.HologramFeature;
import me.selsarel.upgradeablespawners.core.player.chat.input.DefaultInputFactory;
import me.selsarel.upgradeablespawners.core.player.chat.input.InputFactory;
import me.selsarel.upgradeablespawners.core.player.chat.input.impl.FloodgateInputFactory;
import me.selsarel.upgradeablespawners.core.regions.AbstractRegionManager;
import me.selsarel.upgradeablespawners.core.tasks.PlayerDataManager;
import me.selsarel.upgradeablespawners.core.server.PaperAdapter;
import me.selsarel.upgradeablespawners.core.server.ServerAdapter;
import me.selsarel.upgradeablespawners.core.server.SpigotAdapter;
import me.selsarel.upgradeablespawners.cache.PlayerCache;
import me.selsarel.upgradeablespawners.scheduling.TaskScheduler;
import me.selsarel.upgradeablespawners.gui.menu.GuiManager;
import me.selsarel.upgradeablespawners.hologram.ArmorStandHolograms;
import me.selsarel.upgradeablespawners.hologram.HologramIntegration;
import me.selsarel.upgradeablespawners.language.LanguageMessages;
import me.selsarel.upgradeablespawners.permission.LuckPermsLookup;
import me.selsarel.upgradeablespawners.permission.PermissionLookup;
import me.selsarel.upgradeablespawners.text.placeholder.NoOpProcessor;
import me.selsarel.upgradeablespawners.text.placeholder.TextProcessor;
import me.selsarel.upgradeablespawners.version.adapter.VersionAdapter;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's services, built once by init during onLoad and reached through getInstance.
 */
public final class SpawnerPluginCore {
    /**
     * Null until init runs; each init replaces it, so getInstance callers see whichever core was
     * built last.
     */
    private static SpawnerPluginCore instance;
    /**
     * Static and shared across inits; tasks wait here while enabled is false and are removed only
     * at the end of enable, so a task queued before a repeat init still runs after the next
     * enable.
     */
    private static final List<Runnable> whenEnabled = new ArrayList<>();
    /**
     * False after init and after shutdown, true only from the end of enable until shutdown; it
     * decides whether runWhenEnabled runs a task now or queues it.
     */
    private static boolean enabled;

    public LanguageMessages messages;
    public GuiManager guiConfig;
    public PlayerCache database;
    public TaskScheduler taskScheduler;
    public HologramIntegration visuals;

    private final JavaPlugin plugin;
    private final String permissionPrefix;
    private final ConfigFile configuration;
    private final VersionAdapter versionAdapter;
    private final HologramFeature hologramFeature;
    /**
     * Always the no-op processor; nothing in this class replaces it.
     */
    private final TextProcessor textProcessor = new NoOpProcessor();
    /**
     * This field and the next three are set only in enable and are null before it, so their
     * getters return null until then.
     */
    private PlayerDataManager userRegistry;
    private PermissionLookup permissionHandler;
    private InputFactory formsProvider;
    private ServerAdapter serverImpl;
    private AbstractEconomy economyIntegration;

    private SpawnerPluginCore(JavaPlugin plugin, String permissionPrefix, TaskScheduler taskScheduler, ConfigFile configuration, PlayerCache database,
                              LanguageMessages messages, GuiManager guiConfig, VersionAdapter versionAdapter, HologramFeature hologramFeature) {
        this.plugin = plugin;
        this.permissionPrefix = permissionPrefix;
        this.taskScheduler = taskScheduler;
        this.configuration = configuration;
        this.database = database;
        this.messages = messages;
        this.guiConfig = guiConfig;
        this.versionAdapter = versionAdapter;
        this.hologramFeature = hologramFeature;
    }

    public static SpawnerPluginCore getInstance() {
        return instance;
    }

    public static void init(JavaPlugin plugin, String permissionPrefix, TaskScheduler taskScheduler, ConfigFile configuration, PlayerCache database,
                            LanguageMessages messages, GuiManager guiConfig, VersionAdapter versionAdapter, HologramFeature hologramFeature) {
        // Only the flag is reset; the waiting list is kept, so tasks queued earlier survive a new
        // init and run on the next enable.
        enabled = false;
        instance = new SpawnerPluginCore(plugin, permissionPrefix, taskScheduler, configuration, database, messages, guiConfig, versionAdapter, hologramFeature);
    }

    /**
     * The load step: the region providers that must hook in while the server loads.
     */
    public static void onLoad() {
        // A null manager is skipped, so onLoad does nothing in that case.
        if (AbstractRegionManager.get() != null) {
            AbstractRegionManager.get().onLoad();
        }
    }

    /**
     * Runs the task now if the core is enabled, else once it is.
     */
    public static void runWhenEnabled(Runnable task) {
        if (enabled) {
            task.run();
        } else {
            whenEnabled.add(task);
        }
    }

    /**
     * Makes sure the data folder, where the default files are written, exists.
     */
    public static void storeCacheVersion(Plugin plugin) {
        plugin.getDataFolder().mkdirs();
    }

    /**
     * Logs lines that tell which options a file update added.
     */
    public static void appendChangelog(Plugin plugin, String... lines) {
        for (String line : lines) {
            if (!line.isEmpty()) {
                plugin.getLogger().info(line);
            }
        }
    }

    /**
     * Keeps the connection pool's start and stop lines out of the server log.
     */
    public static void silenceHikariLogs() {
        Logger.getLogger("com.zaxxer.hikari").setLevel(Level.WARNING);
    }

    /**
     * Starts the services that need the other plugins: player registry, permission lookup, forms,
     * server adapter, holograms and the region providers; then runs what waited for the core.
     */
    public void enable(boolean reload) {
        userRegistry = new PlayerDataManager();
        // The fallback player data is created under the fixed fallback id before the stored data
        // is loaded.
        userRegistry.defaultPlayerData = database.createPlayerData(PlayerCache.FALLBACK_ID, "Steve");
        database.loadData();
        // These three choices are made on each enable from what is present at that moment:
        // LuckPerms enabled picks the LuckPerms lookup, floodgate enabled picks the Floodgate
        // forms, and the Paper probe picks the Paper adapter; otherwise the plain implementations
        // are used.
        permissionHandler = Bukkit.getPluginManager().isPluginEnabled("LuckPerms") ? new LuckPermsLookup() : new PermissionLookup();
        formsProvider = Bukkit.getPluginManager().isPluginEnabled("floodgate") ? new FloodgateInputFactory() : new DefaultInputFactory();
        serverImpl = isPaper() ? new PaperAdapter() : new SpigotAdapter();
        // Every enable makes a new hologram object, whereas reload keeps an existing one; with the
        // feature off this leaves visuals null, which getHologramManager passes on.
        visuals = hologramFeature.isEnabled() ? new ArmorStandHolograms() : null;
        // Region providers are enabled only when reload is false, so a reload does not enable them
        // a second time.
        if (!reload && AbstractRegionManager.get() != null) {
            AbstractRegionManager.get().onEnable();
        }
        // The flag is set before the queued tasks run, so a task that calls runWhenEnabled itself
        // runs at once instead of being added to the ArrayList while forEach walks it, which would
        // throw ConcurrentModificationException.
        enabled = true;
        whenEnabled.forEach(Runnable::run);
        // Clearing after the run means each queued task runs once.
        whenEnabled.clear();
    }

    private static boolean isPaper() {
        try {
            // The class exists only in Paper's API, so finding it marks a Paper server; on Spigot
            // the lookup throws and the Spigot adapter is chosen.
            Class.forName("com.destroystokyo.paper.entity.ai.MobGoals");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public void shutdown() {
        // With the flag off, tasks passed to runWhenEnabled after shutdown are queued until enable
        // runs again.
        enabled = false;
        // taskScheduler is a public field that can be null, so the call is guarded.
        if (taskScheduler != null) {
            taskScheduler.shutdown();
        }
    }

    /**
     * Follows the reloaded configuration (the reload command has read the files again): holograms on or off.
     */
    public void reload() {
        // For example, with the feature on and a hologram object already present, that same object
        // is kept; with the feature on and none present, one is created; with the feature off,
        // visuals becomes null whatever it held.
        visuals = hologramFeature.isEnabled() ? (visuals != null ? visuals : new ArmorStandHolograms()) : null;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public Logger getLogger() {
        return plugin.getLogger();
    }

    public void info(String message) {
        getLogger().info(message);
    }

    public void warn(String message) {
        getLogger().warning(message);
    }

    public void error(String message, Throwable e) {
        getLogger().log(Level.SEVERE, message, e);
    }

    public ConfigFile getConfiguration() {
        return configuration;
    }

    /**
     * Returns the same object as getConfiguration.
     */
    public ConfigFile getMainConfig() {
        return configuration;
    }

    public PlayerDataManager getUserRegistry() {
        return userRegistry;
    }

    public PermissionLookup getPermissionHandler() {
        return permissionHandler;
    }

    public String getPermissionPrefix() {
        return permissionPrefix;
    }

    public InputFactory getFormsProvider() {
        return formsProvider;
    }

    @org.jetbrains.annotations.Nullable
    public HologramIntegration getHologramManager() {
        return visuals;
    }

    public ServerAdapter getServerImpl() {
        return serverImpl;
    }

    public TextProcessor getTextProcessor() {
        return textProcessor;
    }

    public VersionAdapter getVersionInfo() {
        return versionAdapter;
    }

    /**
     * The version segment of the server's package, as internal class names carry it (v1_16_R3).
     */
    public String getServerVersionName() {
        return me.selsarel.upgradeablespawners.version.adapter.ReflectionUtil.getServerPackageVersion();
    }

    public PluginWrapper getPluginWrapper() {
        return () -> "";
    }

    public AbstractEconomy getEconomyIntegration() {
        // Null until setEconomyIntegration is called, because enable does not set it.
        return economyIntegration;
    }

    public void setEconomyIntegration(AbstractEconomy economyIntegration) {
        this.economyIntegration = economyIntegration;
    }

    /**
     * The plugin's page on the resource site.
     */
    public interface PluginWrapper {
        String getResourceId();
    }
}
