// Stand-in of the Bukkit API: org.bukkit.Server (what the plug-in asks the host server).
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import com.destroystokyo.paper.entity.ai.MobGoals;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    boolean dispatchCommand(CommandSender sender, String commandLine);

    BossBar createBossBar(NamespacedKey key, String title, BarColor color, BarStyle style);

    boolean removeBossBar(NamespacedKey key);

    Inventory createInventory(InventoryHolder owner, int size, String title);

    ConsoleCommandSender getConsoleSender();

    Logger getLogger();

    MobGoals getMobGoals();

    OfflinePlayer getOfflinePlayer(UUID id);

    OfflinePlayer[] getOfflinePlayers();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(UUID id);

    Player getPlayerExact(String name);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ServicesManager getServicesManager();

    /** The Minecraft version and API build, e.g. "1.20.4-R0.1-SNAPSHOT". */
    String getBukkitVersion();

    World getWorld(String name);

    World getWorld(java.util.UUID id);

    List<World> getWorlds();

    boolean isPrimaryThread();
}
