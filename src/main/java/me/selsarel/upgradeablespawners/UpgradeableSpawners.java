/*
 * Bukkit plugin entry class that builds a spawner plugin's shared services and hooks them into the
 * server lifecycle. onLoad stores the static instance, picks a spawn method from the detected
 * server version, validates the config, creates the database and initializes the SpawnerPluginCore
 * singleton with config, messages, GUI and that spawn method. onEnable then enables the core,
 * loads the database, registers listeners, the command and tasks, and defers economy setup by one
 * tick. onDisable shuts the core down and flags the database as not ready. Later steps read fields
 * that earlier steps fill, so this call order must hold.
 */
package me.selsarel.upgradeablespawners;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;

import me.selsarel.upgradeablespawners.nms.spawn.VersionedSpawnMethod;
import me.selsarel.upgradeablespawners.nms.spawn.ModernSpawnMethod;
import me.selsarel.upgradeablespawners.nms.spawn.SpawnMethodProvider;
import me.selsarel.upgradeablespawners.database.SqlSpawnerDatabase;
import me.selsarel.upgradeablespawners.database.SpawnTaskManager;
import me.selsarel.upgradeablespawners.api.role.ManagementSetting;
import me.selsarel.upgradeablespawners.api.role.RoleSetting;
import me.selsarel.upgradeablespawners.commands.main.UspawnersCommand;
import me.selsarel.upgradeablespawners.data.SpawnerConfig;
import me.selsarel.upgradeablespawners.core.HologramConfig;
import me.selsarel.upgradeablespawners.config.ConfigFile;
import me.selsarel.upgradeablespawners.core.format.economy.AbstractEconomy;
import me.selsarel.upgradeablespawners.core.format.economy.ItemEconomy;
import me.selsarel.upgradeablespawners.core.format.economy.LevelEconomy;
import me.selsarel.upgradeablespawners.core.format.economy.VaultEconomy;
import me.selsarel.upgradeablespawners.gui.menu.GuiManager;
import me.selsarel.upgradeablespawners.core.gui.config.item.ClickableItem;
import me.selsarel.upgradeablespawners.core.gui.config.menu.BaseMenu;
import me.selsarel.upgradeablespawners.language.LanguageMessages;
import me.selsarel.upgradeablespawners.trust.role.Role;
import me.selsarel.upgradeablespawners.scheduling.TaskScheduler;
import me.selsarel.upgradeablespawners.version.adapter.VersionAdapter;
import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.integration.entities.EntityHandler;
import me.selsarel.upgradeablespawners.integration.managers.RegionProvidersImpl;
import me.selsarel.upgradeablespawners.listener.BaseModule;
import me.selsarel.upgradeablespawners.listener.ChunkLoadListener;
import me.selsarel.upgradeablespawners.listener.GeneralListener;
import me.selsarel.upgradeablespawners.listener.PlayerListener;
import me.selsarel.upgradeablespawners.listener.SpawnFlags;
import me.selsarel.upgradeablespawners.listener.SpawnerListener;
import me.selsarel.upgradeablespawners.tasks.SpawnerCollectorTask;
import me.selsarel.upgradeablespawners.tasks.SpawnerLimitTask;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class UpgradeableSpawners extends JavaPlugin {

    /**
     * Set in onLoad, so getPlugin returns null until the server has called onLoad on this plugin.
     */
    private static UpgradeableSpawners plugin;
    public final SpawnTaskManager spawnTaskManager = new SpawnTaskManager();
    private final EntityHandler entityHandler = new EntityHandler();
    private SqlSpawnerDatabase database;
    private UspawnersCommand commandHandler;
    private SpawnerConfig configuration;
    private LanguageMessages messages;
    private GuiManager guiConfig;
    private AbstractEconomy economyIntegration;
    /**
     * Besides serving the spawn logic, this object is cast to VersionAdapter when the core is
     * initialized, so both chosen implementations must also be VersionAdapters.
     */
    private SpawnMethodProvider spawnMethod;

    public static UpgradeableSpawners getPlugin() {
        return plugin;
    }

    public UspawnersCommand getCommandHandler() {
        return commandHandler;
    }

    public SpawnerConfig getConfiguration() {
        return configuration;
    }

    public SqlSpawnerDatabase getDatabase() {
        return database;
    }

    public AbstractEconomy getEconomyIntegration() {
        return economyIntegration;
    }

    public EntityHandler getEntityHandler() {
        return entityHandler;
    }

    public GuiManager getGuiConfig() {
        return guiConfig;
    }

    public LanguageMessages getMessages() {
        return messages;
    }

    public SpawnMethodProvider getSpawnMethod() {
        return spawnMethod;
    }

    /**
     * The core shuts down first, then the database is marked not ready; the null check covers an
     * onLoad that returned before the database was created.
     */
    @Override
    public void onDisable() {
        SpawnerPluginCore instance = SpawnerPluginCore.getInstance();
        instance.shutdown();

        if (database != null) {
            database.setReady(false);
        }
    }

    /**
     * The core is enabled before the database loads and listeners register. Economy setup waits
     * one tick so that it runs after the current enable pass, when other plugins' services may be
     * registered.
     */
    @Override
    public void onEnable() {
        SpawnerPluginCore service = SpawnerPluginCore.getInstance();
        service.enable(false);

        setupDatabase();

        BukkitScheduler scheduler = Bukkit.getScheduler();
        scheduler.runTaskLater(this, this::setupEconomy, 1L);

        registerListeners();
        registerCommands();
        registerTasks();
    }

    /**
     * Runs before onEnable: every field that onEnable and its helpers use is filled here.
     */
    @Override
    public void onLoad() {
        plugin = this;

        VersionAdapter.ServerVersion version = VersionAdapter.ServerVersion.detectVersion(this);

        // Only v1_15 and v1_16 get VersionedSpawnMethod; any other detected version, older or
        // newer, falls to ModernSpawnMethod.
        switch (version) {
            case v1_16:
            case v1_15:
                this.spawnMethod = new VersionedSpawnMethod(version);
                break;

            default:
                this.spawnMethod = new ModernSpawnMethod(version);
                break;
        }

        // A config that lacks some level type disables the plugin and returns before the database
        // and core exist.
        if (!loadConfig()) {
            Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "[UpgradeableSpawners] Disabling plugin.");

            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        this.database = new SqlSpawnerDatabase();
        setupCore();
    }

    /**
     * The check is queued through runWhenEnabled, so it reads the core's configuration only once
     * the core is enabled. With entity-change true nothing changes; otherwise the main menu's
     * entity-type item is switched off.
     */
    private void disableModularMenuItems() {
        try {
            SpawnerPluginCore.runWhenEnabled(() -> {
                //disable entity-type in default gui if entity-change is disabled
                SpawnerPluginCore instance = SpawnerPluginCore.getInstance();
                ConfigFile configuration = instance.getConfiguration();
                if (configuration.getBoolean("spawner.entity-change"))
                    return;

                BaseMenu menu = instance.guiConfig.getMenu("main");
                ClickableItem item = menu.getItemConfig("entity-type");
                item.setEnabled(false);
            });
        } catch (Throwable e) {
            getLogger().warning("Failed to disable modular GUI items.");
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier SpawnerConfig; the boolean decides whether onLoad continues.
     */
    private boolean loadConfig() {
        configuration = new SpawnerConfig();
        return configuration.hasAllLevelTypes();
    }

    private void registerCommands() {
        commandHandler = new UspawnersCommand(this, "UpgradeableSpawners", "spawners");
    }

    private void registerListeners() {
        new SpawnerListener();
        new ChunkLoadListener();
        new PlayerListener();
        new GeneralListener();
        new SpawnFlags();

        PluginManager manager = Bukkit.getPluginManager();

        // Each entry is cast to Listener, so an entry that is not one fails with
        // ClassCastException. Registration uses the static instance set in onLoad.
        BaseModule.listeners.forEach((spawnerListener) -> {
            Listener listener = (Listener) spawnerListener;
            manager.registerEvents(listener, plugin);
        });
    }

    private void registerTasks() {
        new SpawnerLimitTask();
        new SpawnerCollectorTask();
    }

    /**
     * Core init sits in its own try, so if it fails, messages and GUI files are still reloaded.
     * The role setup below has a separate try, so it runs even when the messaging block fails.
     */
    private void setupCore() {
        try {
            SpawnerPluginCore.storeCacheVersion(this);

            String code = configuration.getString("general.language");
            // A missing general.language value throws here and skips the rest of this block,
            // including core init.
            Objects.requireNonNull(code);

            messages = new LanguageMessages(this, "Language", code);
            // The GUI manager uses the same language code plus gui.max-lore-length from the
            // config.
            guiConfig = new GuiManager(this, "Language", code, configuration.getInt("gui.max-lore-length"));

            try {
                SpawnerPluginCore.init(
                        this,
                        "uspawners",
                        new TaskScheduler(),
                        this.configuration,
                        this.database,
                        this.messages,
                        this.guiConfig,
                        (VersionAdapter) this.spawnMethod,
                        new HologramConfig()
                );
            } catch (Throwable e) {
                getLogger().warning("Failed to init core.");
                e.printStackTrace();
            }

            messages.reload();
            guiConfig.loadGuiFiles();

            configuration.loadEntities();

            new RegionProvidersImpl(this, null, configuration.getBoolean("integration.lands.allow-region-members"));

            // Without a core (init failed) this throws, so onLoad is skipped.
            Objects.requireNonNull(SpawnerPluginCore.getInstance());
            SpawnerPluginCore.onLoad();
        } catch (Throwable e) {
            getLogger().warning("Failed to initialize messaging system.");
            e.printStackTrace();
        }

        try {
            // The owner role gets every RoleSetting and ManagementSetting value, each in its own
            // new set.
            Role.OWNER.setRoleSettings(new HashSet<>(Arrays.asList(RoleSetting.values())));

            Role.OWNER.setManagementSettings(new HashSet<>(Arrays.asList(ManagementSetting.values())));
        } catch (Throwable e) {
            getLogger().warning("Failed to setup roles.");
            e.printStackTrace();
        }
    }

    /**
     * Called from onEnable, after onLoad has created the database. A connection failure is only
     * logged, and close() runs either way once loading is done.
     */
    private void setupDatabase() {
        try {
            database.connectAndLoad(null);
        } catch (Throwable e) {
            getLogger().warning("Couldn't connect to database. Are your credentials correct?");
            e.printStackTrace();
        }

        this.database.close();

        // Queued here so that it follows the database load during onEnable.
        disableModularMenuItems();
    }

    /**
     * Vault takes precedence: with economy.type.vault true and Vault enabled, the exp-levels flag
     * is never read. Example: vault true, Vault not installed, exp-levels true gives LevelEconomy;
     * both flags false gives ItemEconomy.
     */
    private void setupEconomy() {
        PluginManager pm = Bukkit.getPluginManager();
        if (configuration.getBoolean("economy.type.vault") && pm.isPluginEnabled("Vault")) {
            // Without a registered economy this throws, and no integration is set.
            RegisteredServiceProvider<Economy> economyProvider = Objects.requireNonNull(getServer().getServicesManager().getRegistration(Economy.class));
            if (economyProvider != null) {
                economyIntegration = new VaultEconomy(Objects.requireNonNull(economyProvider.getProvider()));
                getLogger().info("Successful integrated Vault economy into economy system. Name: " + Objects.requireNonNull(economyProvider.getProvider().getName()));
            }
        } else if (configuration.getBoolean("economy.type.exp-levels")) {
            economyIntegration = new LevelEconomy();
            getLogger().info("Using experience levels (exp) for economy.");
        }

        // Also covers Vault selected in the config with no integration built, leaving item-based
        // economy as the default.
        if (economyIntegration == null) {
            economyIntegration = new ItemEconomy();
        }

        // The chosen economy is handed to the core, so core features see the same integration as
        // getEconomyIntegration.
        SpawnerPluginCore instance = SpawnerPluginCore.getInstance();

        instance.setEconomyIntegration(economyIntegration);
    }
}
