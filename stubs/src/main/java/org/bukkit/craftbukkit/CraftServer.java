// Stand-in of the host server (CraftBukkit's CraftServer): worlds, players, plug-ins, commands, scheduler; time moves only by tick(n).
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import com.destroystokyo.paper.entity.ai.MobGoals;
import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.boss.CraftBossBar;
import org.bukkit.craftbukkit.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.entity.CraftMobGoals;
import org.bukkit.craftbukkit.entity.CraftOfflinePlayer;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.craftbukkit.scheduler.CraftScheduler;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.SimpleServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class CraftServer implements Server {
    /** Every printed line, "[receiver] text", for tests to read. */
    public static final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private static final SimpleFormatter FORMAT = new SimpleFormatter();

    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final File serverDir;
    private final SimplePluginManager pluginManager = new SimplePluginManager();
    private final SimpleServicesManager servicesManager = new SimpleServicesManager();
    private final CraftScheduler scheduler = new CraftScheduler();
    private final CraftConsoleCommandSender console = new CraftConsoleCommandSender();
    private final MobGoals mobGoals = new CraftMobGoals();
    private final Logger logger = createLogger(null);
    private final Map<String, CraftWorld> worlds = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, CraftPlayer> known = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<CraftPlayer> online = new CopyOnWriteArrayList<>();
    private final Map<NamespacedKey, BossBar> bossBars = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile Thread primaryThread = Thread.currentThread();

    /** Starts a server with the world "world"; plug-in data folders go under serverDir/plugins. */
    public CraftServer(File serverDir) {
        this.serverDir = serverDir;
        Bukkit.setServer(this);
        createWorld("world");
    }

    // ---- the one output sink

    public static synchronized void print(String receiver, String text) {
        String line = "[" + receiver + "] " + text;
        output.add(line);
        System.out.println(line);
    }

    /** A logger whose records are printed to receiver "log" (tagged with the name when given). */
    public static Logger createLogger(String name) {
        Logger logger = new Logger(name, null) { };
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                String text = (name == null ? "" : "[" + name + "] ") + (r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ") + FORMAT.formatMessage(r);
                print("log", r.getThrown() == null ? text : text + "\n" + shortTrace(r.getThrown()));
            }

            @Override public void flush() { }
            @Override public void close() { }
        });
        return logger;
    }

    /** A throwable with its first frames and causes, a few lines long. */
    public static String shortTrace(Throwable t) {
        StringBuilder sb = new StringBuilder();
        for (int depth = 0; t != null && depth < 4; t = t.getCause(), depth++) {
            sb.append(depth == 0 ? "" : "\nCaused by: ").append(t);
            StackTraceElement[] frames = t.getStackTrace();
            for (int i = 0; i < Math.min(depth == 0 ? 4 : 2, frames.length); i++) sb.append("\n    at ").append(frames[i]);
        }
        return sb.toString();
    }

    // ---- harness

    /** A world, with the blocks it had when this server folder last stopped. */
    public CraftWorld createWorld(String name) {
        return worlds.computeIfAbsent(name, n -> {
            CraftWorld world = new CraftWorld(n);
            world.load(new File(serverDir, n + ".yml"));
            return world;
        });
    }

    /** A player (the same one again on rejoin) comes online with op and the given nodes, then PlayerJoinEvent. */
    public CraftPlayer join(String name, boolean op, String... permissions) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        CraftPlayer player = known.computeIfAbsent(id, k -> new CraftPlayer(name, id));
        if (online.contains(player)) throw new IllegalStateException(name + " is already online");
        player.setOp(op);
        for (String node : permissions) player.grant(node);
        online.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player, name + " joined the game"));
        return player;
    }

    /** PlayerQuitEvent, the open inventory closes, then the player is offline. */
    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player, player.getName() + " left the game"));
        player.closeInventory();
        online.remove(player);
    }

    /** n server ticks: each runs the due scheduler tasks, then every world's tick. */
    public void tick(int n) {
        primaryThread = Thread.currentThread();
        for (int i = 0; i < n; i++) {
            scheduler.tick();
            new ArrayList<>(worlds.values()).forEach(CraftWorld::tick);
        }
    }

    /** Loads a plug-in jar (or classes folder) in its own class loader: plugin.yml, main class, onLoad. */
    public JavaPlugin loadPlugin(File jarOrClassesDir) throws Exception {
        return loadPlugin(new URLClassLoader(new URL[]{jarOrClassesDir.toURI().toURL()}, getClass().getClassLoader()));
    }

    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        URL yml = loader instanceof URLClassLoader ucl ? ucl.findResource("plugin.yml") : loader.getResource("plugin.yml");
        if (yml == null) throw new IllegalArgumentException("No plugin.yml in " + loader);
        PluginDescriptionFile description;
        try (InputStream in = yml.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        return load(plugin, description, loader);
    }

    /** Adds a stand-in plug-in (another plug-in's API) under name: onLoad, then enabled. */
    public JavaPlugin addPlugin(String name, JavaPlugin standIn) {
        load(standIn, new PluginDescriptionFile(name, "1.0", standIn.getClass().getName()), standIn.getClass().getClassLoader());
        enablePlugin(standIn);
        return standIn;
    }

    private JavaPlugin load(JavaPlugin plugin, PluginDescriptionFile description, ClassLoader loader) {
        plugin.init(this, description, new File(new File(serverDir, "plugins"), description.getName()), loader);
        pluginManager.addPlugin(plugin);
        try {
            plugin.onLoad();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error occurred while loading " + description.getName(), t);
        }
        return plugin;
    }

    /** Registers the plugin.yml commands (with aliases and permission), then onEnable. */
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        plugin.getDescription().getCommands().forEach((name, props) -> {
            if (commandMap.getCommand(plugin.getName() + ":" + name) != null) return;
            PluginCommand command = new PluginCommand(name, plugin);
            Object aliases = props.get("aliases");
            if (aliases instanceof List<?> list) command.setAliases(list.stream().map(String::valueOf).toList());
            else if (aliases != null) command.setAliases(List.of(String.valueOf(aliases)));
            if (props.get("permission") != null) command.setPermission(String.valueOf(props.get("permission")));
            commandMap.register(plugin.getName(), command);
        });
        pluginManager.enablePlugin(plugin);
    }

    public void disablePlugin(Plugin plugin) {
        pluginManager.disablePlugin(plugin);
    }

    /** Disables every plug-in (last loaded first) and drops pending tasks. */
    public void stop() {
        List<Plugin> plugins = pluginManager.getPluginList();
        Collections.reverse(plugins);
        plugins.forEach(this::disablePlugin);
        scheduler.cancelAll();
        for (World world : getWorlds()) {
            try {
                ((CraftWorld) world).save(new File(serverDir, world.getName() + ".yml"));
            } catch (IOException e) {
                print("error", "could not save " + world.getName() + ": " + e);
            }
        }
    }

    /** Modern servers resend the command tree to clients here; the stand-in's players have no client, so there is nothing to send. */
    public void syncCommands() {
    }

    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }

    public File getServerDir() {
        return serverDir;
    }

    // ---- Server

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (commandMap.dispatch(sender, commandLine)) return true;
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public BossBar createBossBar(NamespacedKey key, String title, BarColor color, BarStyle style) {
        BossBar bar = new CraftBossBar(key, title, color, style);
        bossBars.put(key, bar);
        return bar;
    }

    @Override
    public boolean removeBossBar(NamespacedKey key) {
        BossBar bar = bossBars.remove(key);
        if (bar != null) bar.removeAll();
        return bar != null;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new CraftInventory(owner, size, title);
    }

    @Override public CraftConsoleCommandSender getConsoleSender() { return console; }
    @Override public Logger getLogger() { return logger; }
    @Override public MobGoals getMobGoals() { return mobGoals; }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        OfflinePlayer player = known.get(id);
        return player != null ? player : new CraftOfflinePlayer(id, null, 0);
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        synchronized (known) {
            return known.values().toArray(new OfflinePlayer[0]);
        }
    }

    @Override public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableList(new ArrayList<>(online)); }

    @Override
    public Player getPlayer(UUID id) {
        return online.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override public SimplePluginManager getPluginManager() { return pluginManager; }
    @Override public CraftScheduler getScheduler() { return scheduler; }
    @Override public SimpleServicesManager getServicesManager() { return servicesManager; }
    @Override public String getBukkitVersion() { return "1.20.4-R0.1-SNAPSHOT"; }
    @Override public World getWorld(String name) { return worlds.get(name); }
    @Override public World getWorld(UUID id) { return getWorlds().stream().filter(w -> w.getUID().equals(id)).findFirst().orElse(null); }

    @Override
    public List<World> getWorlds() {
        synchronized (worlds) {
            return new ArrayList<>(worlds.values());
        }
    }

    @Override public boolean isPrimaryThread() { return Thread.currentThread() == primaryThread; }
}
