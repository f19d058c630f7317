package me.selsarel.upgradeablespawners;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Logger;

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
import me.selsarel.upgradeablespawners.config.ConfigFile2;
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
import me.selsarel.upgradeablespawners.listener.ChunkLoadListener;
import me.selsarel.upgradeablespawners.listener.GeneralListener;
import me.selsarel.upgradeablespawners.listener.PlayerListener;
import me.selsarel.upgradeablespawners.tasks.SpawnerCollectorTask;
import me.selsarel.upgradeablespawners.tasks.SpawnerLimitTask;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.intellij.lang.annotations.Preconditions;

/**
 * Plugin entry point. Bukkit calls onLoad, then onEnable, then onDisable, and each step depends on
 * fields set by the one before.
 */
public class UpgradeableSpawners extends JavaPlugin {

    /**
     * Set at the start of onLoad, so getPlugin returns null before that point.
     */
    private static UpgradeableSpawners plugin;
    public final SpawnTaskManager pluginHelper = new SpawnTaskManager();
    private final EntityHandler entityHandler = new EntityHandler();
    private SqlSpawnerDatabase database;
    private UspawnersCommand commandHandler;
    private SpawnerConfig configuration;
    private LanguageMessages messages;
    private GuiManager guiConfig;
    private AbstractEconomy economyIntegration;
    private SpawnMethodProvider version;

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

    /**
     * Null until setupEconomy runs one tick after onEnable.
     */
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

    public SpawnMethodProvider getVersion() {
        return version;
    }

    @Override
    public void onDisable() {
        SpawnerPluginCore instance = SpawnerPluginCore.getInstance();
        // The core is shut down before the database is marked not ready.
        Preconditions.notNull(instance);
        instance.shutdown();

        // The database stays null when onLoad stops early because the level config is incomplete.
        if (database != null) {
            database.setReady(false);
        }
    }

    @Override
    public void onEnable() {
        SpawnerPluginCore service = SpawnerPluginCore.getInstance();
        Preconditions.notNull(service);
        // The core is enabled before the database setup and listener registration below, which go
        // through it.
        service.enable(false);

        setupDatabase();

        BukkitScheduler scheduler = Bukkit.getScheduler();
        Preconditions.notNull(scheduler);
        // Deferred to the first server tick so that economy services registered by plugins enabled
        // after this one are visible to the Vault lookup.
        Preconditions.notNull(scheduler.runTaskLater(this, this::setupEconomy, 1L));

        registerListeners();
        registerCommands();
        registerTasks();
    }

    @Override
    public void onLoad() {
        // Assigned first so the static accessor works for everything created during loading.
        plugin = this;

        VersionAdapter.ServerVersion version = VersionAdapter.ServerVersion.detectVersion(this);
        Preconditions.notNull(version);

        // Only v1_15 and v1_16 use VersionedSpawnMethod. Every other detected version, including
        // any added later, falls to ModernSpawnMethod.
        switch (version) {
            case v1_16:
            case v1_15:
                this.version = new VersionedSpawnMethod(version);
                break;

            default:
                this.version = new ModernSpawnMethod(version);
                break;
        }

        // Without all level types the plugin disables itself here. The database and core are then
        // never created, and the rest of onLoad is skipped.
        if (!loadConfig()) {
            ConsoleCommandSender sender = Bukkit.getConsoleSender();
            Preconditions.notNull(sender);
            sender.sendMessage(ChatColor.RED + "[UpgradeableSpawners] Disabling plugin.");

            PluginManager pluginManager = Bukkit.getPluginManager();
            Preconditions.notNull(pluginManager);
            pluginManager.disablePlugin(this);
            return;
        }

        this.database = new SqlSpawnerDatabase();
        setupCore();
    }

    private void disableModularMenuItems() {
        try {
            // Runs only once the core is enabled, because it reads the core's configuration and
            // menus.
            SpawnerPluginCore.runWhenEnabled(() -> {
                //disable entity-type in default gui if entity-change is disabled
                SpawnerPluginCore instance2 = SpawnerPluginCore.getInstance();
                Preconditions.notNull(instance2);
                ConfigFile2 configuration = instance2.getConfiguration();
                Preconditions.notNull(configuration);
                // The entity-type item stays visible when entity changes are allowed. It is hidden
                // only when the flag is false.
                if (configuration.getBoolean("spawner.entity-change"))
                    return;

                SpawnerPluginCore instance = SpawnerPluginCore.getInstance();
                Preconditions.notNull(instance);
                SpawnerPluginCore plugin = instance;
                BaseMenu menu = instance.guiConfig.getMenu("main");
                Preconditions.notNull(menu);
                ClickableItem item = menu.getItemConfig("entity-type");
                Preconditions.notNull(item);
                item.setEnabled(false);
            });
        } catch (Throwable e) {
            Logger logger = getLogger();
            Preconditions.notNull(logger);
            logger.warning("Failed to disable modular GUI items.");
            e.printStackTrace();
        }
    }

    private boolean loadConfig() {
        configuration = new SpawnerConfig();
        // A false result makes onLoad disable the plugin.
        return configuration.hasAllLevelTypes();
    }

    private void registerCommands() {
        commandHandler = new UspawnersCommand(this, "UpgradeableSpawners", "spawners");
    }

    private void registerListeners() {
        new me.selsarel.upgradeablespawners.listener.SpawnerListener();
        new ChunkLoadListener();
        new PlayerListener();
        new GeneralListener();
        new me.selsarel.upgradeablespawners.listener.SpawnFlags();

        PluginManager pluginManager = Bukkit.getPluginManager();
        Preconditions.notNull(pluginManager);
        PluginManager manager = pluginManager;

        // Only entries already in BaseModule.listeners when this loop runs get registered. Each
        // entry must implement Listener, or the cast throws ClassCastException.
        me.selsarel.upgradeablespawners.listener.BaseModule.listeners.forEach((spawnerListener) -> {
            Listener listener = (Listener) spawnerListener;
            manager.registerEvents(listener, plugin);
        });
    }

    private void registerTasks() {
        new SpawnerLimitTask();
        new SpawnerCollectorTask();
    }

    private void setupCore() {
        try {
            SpawnerPluginCore.storeCacheVersion(this);

            String code = configuration.getString("general.language");
            Preconditions.notNull(code);

            // Messages and GUI manager are built before core init because init takes them as
            // arguments. Both read files under "Language" for the configured language code.
            messages = new LanguageMessages(this, "Language", code);
            guiConfig = new GuiManager(this, "Language", code, configuration.getInt("gui.max-lore-length"));

            // A failed core init is logged, and the reload and GUI loading below still run.
            try {
                SpawnerPluginCore.init(
                        this,
                        "uspawners",
                        new TaskScheduler(),
                        this.configuration,
                        this.database,
                        this.messages,
                        this.guiConfig,
                        (VersionAdapter) this.version,
                        new HologramConfig()
                );
            } catch (Throwable e) {
                Logger logger = getLogger();
                Preconditions.notNull(logger);
                logger.warning("Failed to init core.");
                e.printStackTrace();
            }

            // Runs after init so the files are read with the core in place.
            messages.reload();
            guiConfig.loadGuiFiles();

            configuration.loadEntities();

            new RegionProvidersImpl(this, null, configuration.getBoolean("integration.lands.allow-region-members"));

            SpawnerPluginCore instance = SpawnerPluginCore.getInstance();
            Preconditions.notNull(instance);
            SpawnerPluginCore.onLoad();
        } catch (Throwable e) {
            Logger logger = getLogger();
            Preconditions.notNull(logger);
            logger.warning("Failed to initialize messaging system.");
            e.printStackTrace();
        }

        // Kept in its own try so the owner role is set up even if the core setup above failed.
        try {
            Role owner = Role.OWNER;
            List asList = Arrays.asList(RoleSetting.values());
            Preconditions.notNull(asList);
            // The owner role gets every RoleSetting and, below, every ManagementSetting.
            owner.setRoleSettings(new HashSet(asList));

            Role owner1 = Role.OWNER;
            List asList1 = Arrays.asList(ManagementSetting.values());
            Preconditions.notNull(asList1);
            owner1.setManagementSettings(new HashSet(asList1));
        } catch (Throwable e) {
            Logger logger = getLogger();
            Preconditions.notNull(logger);
            logger.warning("Failed to setup roles.");
            e.printStackTrace();
        }
    }

    private void setupDatabase() {
        try {
            database.copyFrom((SqlSpawnerDatabase.Source) null);
        } catch (Throwable e) {
            Logger logger = getLogger();
            Preconditions.notNull(logger);
            logger.warning("Couldn't connect to database. Are your credentials correct?");
            e.printStackTrace();
        }

        // Runs whether or not the copy succeeded.
        this.database.close();

        disableModularMenuItems();
    }

    private void setupEconomy() {
        PluginManager pluginManager = Bukkit.getPluginManager();
        Preconditions.notNull(pluginManager);

        PluginManager pm = pluginManager;
        // Vault takes priority over experience levels. It is used only when both the config flag
        // is set and the Vault plugin is enabled.
        if (configuration.getBoolean("economy.type.vault") && pm.isPluginEnabled("Vault")) {
            Server server = getServer();
            Preconditions.notNull(server);

            ServicesManager servicesManager = server.getServicesManager();
            Preconditions.notNull(servicesManager);

            RegisteredServiceProvider registration = servicesManager.getRegistration(Economy.class);
            Preconditions.notNull(registration);

            RegisteredServiceProvider<Economy> economyProvider = registration;
            if (economyProvider != null) {
                Object provider = economyProvider.getProvider();
                Preconditions.notNull(provider);

                economyIntegration = new VaultEconomy((Economy) provider);
                Logger logger = getLogger();
                Preconditions.notNull(logger);

                StringBuilder append = (new StringBuilder()).append("Successful integrated Vault economy into economy system. Name: ");

                Object provider1 = economyProvider.getProvider();
                Preconditions.notNull(provider1);

                String name = ((Economy) provider1).getName();
                Preconditions.notNull(name);

                StringBuilder append1 = append.append(name);
                Preconditions.notNull(append1);

                String msg = append1.toString();
                Preconditions.notNull(msg);

                logger.info(msg);
            }
        } else if (configuration.getBoolean("economy.type.exp-levels")) {
            economyIntegration = new LevelEconomy();
            Logger logger = getLogger();
            Preconditions.notNull(logger);

            logger.info("Using experience levels (exp) for economy.");
        }

        // ItemEconomy is the fallback whenever neither branch above assigned an integration.
        if (economyIntegration == null) {
            economyIntegration = new ItemEconomy();
        }

        SpawnerPluginCore instance = SpawnerPluginCore.getInstance();
        Preconditions.notNull(instance);

        // The core receives the same integration instance that getEconomyIntegration returns.
        instance.setEconomyIntegration(economyIntegration);
    }
}
