// Stand-in host server's console: starts the server with world "world", loads and enables the plug-in, runs lines from stdin.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main {
    private static final String HELP = """
            join <player> [op] [node...] | quit <player> | op <player> [false] | perm <player> <node> (-node sets it false)
            cmd <player|console> <command line> | chat <player> <text> | tick [n]
            give <player> <material> [amount] [enchantment[:level]...]   (into the held slot)
            setblock <x> <y> <z> <material> [entity type]   (in world "world", as are all x y z)
            place|break|rightclick|leftclick <player> <x> <y> <z>
            click <player> <raw slot> [left|right|shift|middle|drop] | close <player> | level <player> [xp levels]
            show block <x> <y> <z> | show inv <player> | show open <player> | show entities <x> <y> <z> [radius]
            kill <x> <y> <z> [radius]   (kills the mobs near that block)
            enable <stand-in class> [name] | control <plugin> <args...> | help | stop   (# starts a comment)""";

    /** Least real time a tick takes: 50 ms from the console, as a server, so work on other threads keeps pace; none in tests. */
    private static long tickMillis;

    private Main() {
    }

    /**
     * args: plug-in jar (or classes folder), server folder (default ./server), then console lines to run before the
     * plug-in loads (stand-in plug-ins it looks up while loading, as a server loads them first). Ends on "stop" or end of input.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: Main <plugin jar> [server dir] [line run before the plug-in loads...]");
            System.exit(2);
        }
        CraftServer server = new CraftServer(new File(args.length > 1 ? args[1] : "server"));
        for (int i = 2; i < args.length; i++) run(server, args[i]);
        server.enablePlugin(server.loadPlugin(new File(args[0])));
        tickMillis = 50;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            if (!run(server, line)) break;
        }
        server.stop();
        System.exit(0);
    }

    /** Runs one console line; errors are printed, never thrown. False once the line is "stop". */
    public static boolean run(CraftServer server, String line) {
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0].toLowerCase(Locale.ROOT)) {
                case "", "#" -> { }
                case "stop" -> { return false; }
                case "help" -> CraftServer.print("help", HELP);
                case "join" -> server.join(a[1], Arrays.asList(a).contains("op"), Arrays.stream(a, 2, a.length).filter(s -> !s.equals("op")).toArray(String[]::new));
                case "quit" -> server.quit(player(a[1]));
                case "op" -> player(a[1]).setOp(a.length < 3 || Boolean.parseBoolean(a[2]));
                case "perm" -> {
                    if (a[2].startsWith("-")) player(a[1]).revoke(a[2].substring(1)); else player(a[1]).grant(a[2]);
                }
                case "cmd" -> {
                    CommandSender sender = a[1].equalsIgnoreCase("console") ? server.getConsoleSender() : player(a[1]);
                    server.dispatchCommand(sender, line.trim().split("\\s+", 3)[2]);
                }
                case "chat" -> player(a[1]).chat(line.trim().split("\\s+", 3)[2]);
                case "tick" -> {
                    for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) {
                        long end = System.currentTimeMillis() + tickMillis;
                        server.tick(1);
                        Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
                    }
                }
                case "give" -> {
                    ItemStack item = new ItemStack(Material.valueOf(a[2].toUpperCase(Locale.ROOT)), a.length > 3 ? Integer.parseInt(a[3]) : 1);
                    for (int i = 4; i < a.length; i++) {
                        String[] e = a[i].split(":");
                        Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft(e[0].toLowerCase(Locale.ROOT)));
                        if (enchantment == null) throw new IllegalArgumentException("No enchantment " + e[0]);
                        item.addUnsafeEnchantment(enchantment, e.length > 1 ? Integer.parseInt(e[1]) : 1);
                    }
                    player(a[1]).getInventory().setItemInMainHand(item);
                }
                case "setblock" -> {
                    Block block = block(a, 1);
                    block.setType(Material.valueOf(a[4].toUpperCase(Locale.ROOT)));
                    if (a.length > 5 && block.getState() instanceof CreatureSpawner spawner) {
                        spawner.setSpawnedType(EntityType.valueOf(a[5].toUpperCase(Locale.ROOT)));
                        spawner.update(true, false);
                    }
                }
                case "place" -> CraftServer.print("show", "placed: " + player(a[1]).placeBlock(block(a, 2)));
                case "break" -> CraftServer.print("show", "broken: " + player(a[1]).breakBlock(block(a, 2)));
                case "rightclick" -> player(a[1]).interact(block(a, 2), Action.RIGHT_CLICK_BLOCK);
                case "leftclick" -> player(a[1]).interact(block(a, 2), Action.LEFT_CLICK_BLOCK);
                case "click" -> {
                    String kind = a.length > 3 ? a[3].toUpperCase(Locale.ROOT) : "LEFT";
                    player(a[1]).click(Integer.parseInt(a[2]), kind.equals("SHIFT") ? ClickType.SHIFT_LEFT : ClickType.valueOf(kind));
                }
                case "close" -> player(a[1]).closeInventory();
                case "level" -> {
                    if (a.length > 2) player(a[1]).setLevel(Integer.parseInt(a[2]));
                    CraftServer.print("show", a[1] + " has level " + player(a[1]).getLevel());
                }
                case "show" -> show(a);
                case "kill" -> {
                    Location at = block(a, 1).getLocation();
                    double r = a.length > 4 ? Double.parseDouble(a[4]) : 16;
                    at.getWorld().getNearbyEntities(at, r, r, r, e -> e instanceof Mob).forEach(e -> ((Mob) e).setHealth(0));
                }
                case "enable" -> {
                    JavaPlugin standIn = Class.forName(a[1]).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
                    server.addPlugin(a.length > 2 ? a[2] : standIn.getClass().getSimpleName(), standIn);
                }
                case "control" -> {
                    Plugin plugin = server.getPluginManager().getPlugin(a[1]);
                    if (!(plugin instanceof StandIn standIn)) throw new IllegalArgumentException("No stand-in plug-in " + a[1]);
                    CraftServer.print(a[1], standIn.control(Arrays.copyOfRange(a, 2, a.length)));
                }
                default -> {
                    if (!a[0].startsWith("#")) throw new IllegalArgumentException("Unknown line; try help");
                }
            }
        } catch (Throwable t) {
            CraftServer.print("error", CraftServer.shortTrace(t));
        }
        server.getScheduler().awaitAsync(10_000);
        return true;
    }

    private static CraftPlayer player(String name) {
        CraftPlayer player = (CraftPlayer) Bukkit.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private static Block block(String[] a, int at) {
        return Bukkit.getWorld("world").getBlockAt(Integer.parseInt(a[at]), Integer.parseInt(a[at + 1]), Integer.parseInt(a[at + 2]));
    }

    private static void show(String[] a) {
        switch (a[1]) {
            case "block" -> {
                Block block = block(a, 2);
                String text = block.getType() + " at " + a[2] + " " + a[3] + " " + a[4];
                if (block.getState() instanceof CreatureSpawner s) {
                    text += ": " + s.getSpawnedType() + ", delay " + s.getDelay() + " (" + s.getMinSpawnDelay() + "-" + s.getMaxSpawnDelay()
                            + "), count " + s.getSpawnCount() + ", player range " + s.getRequiredPlayerRange() + ", max nearby "
                            + s.getMaxNearbyEntities() + ", data " + s.getPersistentDataContainer();
                }
                CraftServer.print("show", text);
            }
            case "inv" -> {
                CraftPlayer player = player(a[2]);
                CraftServer.print("show", a[2] + " holds slot " + player.getInventory().getHeldItemSlot() + "\n" + slots(player.getInventory()));
            }
            case "open" -> {
                CraftPlayer player = player(a[2]);
                CraftServer.print("show", player.getOpenInventory().getTitle() + "\n" + slots(player.getOpenInventory().getTopInventory()));
            }
            case "entities" -> {
                Location at = block(a, 2).getLocation();
                double r = a.length > 5 ? Double.parseDouble(a[5]) : 16;
                CraftServer.print("show", at.getWorld().getNearbyEntities(at, r, r, r, e -> true).stream().map(Main::entity).collect(Collectors.joining("\n")));
            }
            default -> throw new IllegalArgumentException("show block|inv|open|entities");
        }
    }

    private static String slots(Inventory inventory) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item == null || item.getType().isAir()) continue;
            sb.append(sb.length() == 0 ? "" : "\n").append(i).append(": ").append(item.getType()).append(" x").append(item.getAmount());
            ItemMeta meta = item.getItemMeta();
            if (meta != null && meta.getDisplayName() != null && !meta.getDisplayName().isEmpty()) sb.append(" \"").append(meta.getDisplayName()).append('"');
            if (meta != null && meta.getLore() != null) sb.append(" lore ").append(meta.getLore());
            if (!item.getEnchantments().isEmpty()) sb.append(" enchanted ").append(item.getEnchantments());
        }
        return sb.length() == 0 ? "(empty)" : sb.toString();
    }

    private static String entity(Entity e) {
        Location l = e.getLocation();
        return e.getType() + (e.getCustomName() != null ? " \"" + e.getCustomName() + "\"" : "") + String.format(" at %.1f %.1f %.1f", l.getX(), l.getY(), l.getZ())
                + (e.isDead() ? " (dead)" : "");
    }
}
