// Stand-in for the LuckPerms plug-in: registers a LuckPerms API service (the called members only, as proxies) that
// holds each player's nodes in memory and applies them to the online player; saving a user fires its
// UserDataRecalculateEvent. Console: node <player> <node> [true|false] | unset <player> <node>.
package net.luckperms.standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.event.EventBus;
import net.luckperms.api.event.user.UserDataRecalculateEvent;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilder;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.node.types.PermissionNode;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.StandIn;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Area;

public class LuckPermsStandIn extends JavaPlugin implements StandIn {
    /** Each player's own nodes: key to value. */
    private final Map<UUID, Map<String, Boolean>> nodes = new HashMap<>();
    /** The nodes given to each online player so far. */
    private final Map<UUID, Set<String>> applied = new HashMap<>();
    private final Map<UUID, User> users = new HashMap<>();
    private final Map<Class<?>, List<Consumer<Object>>> subscribers = new HashMap<>();
    private LuckPerms api;

    @Override
    public void onEnable() {
        EventBus bus = proxy(EventBus.class, (m, a) -> {
            if (!m.equals("subscribe")) return unsupported(m);
            // subscribe([plugin,] class, handler): the last two arguments
            @SuppressWarnings("unchecked") Consumer<Object> handler = (Consumer<Object>) a[a.length - 1];
            subscribers.computeIfAbsent((Class<?>) a[a.length - 2], k -> new ArrayList<>()).add(handler);
            // LuckPerms's subscribe returns an EventSubscription that can later be closed; this
            // stub returns null, so a caller gets nothing to unsubscribe with.
            return null;
        });
        UserManager userManager = proxy(UserManager.class, (m, a) -> switch (m) {
            case "getUser" -> Bukkit.getPlayer((UUID) a[0]) != null ? user((UUID) a[0]) : null;
            case "loadUser" -> CompletableFuture.completedFuture(user((UUID) a[0]));
            // LuckPerms lists every user held in memory, including ones fetched with loadUser;
            // this stub lists only the online players, creating a user for each on first sight.
            case "getLoadedUsers" -> Bukkit.getOnlinePlayers().stream().map(p -> user(p.getUniqueId())).collect(Collectors.toSet());
            case "saveUser" -> {
                save(((User) a[0]).getUniqueId());
                yield CompletableFuture.completedFuture(null);
            }
            default -> unsupported(m);
        });
        NodeBuilderRegistry builders = proxy(NodeBuilderRegistry.class, (m, a) -> m.equals("forKey") ? builder((String) a[0]) : unsupported(m));
        api = proxy(LuckPerms.class, (m, a) -> switch (m) {
            case "getEventBus" -> bus;
            case "getUserManager" -> userManager;
            case "getNodeBuilderRegistry" -> builders;
            case "getServerName" -> "global";
            default -> unsupported(m);
        });
        try { // as LuckPerms does: its package-private register, so Node.builder reaches this service
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, api);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        getServer().getServicesManager().register(LuckPerms.class, api, this, ServicePriority.Normal);
    }

    @Override
    public String control(String[] args) {
        if (args.length < 3 || !(args[0].equals("node") || args[0].equals("unset"))) return "usage: node <player> <node> [true|false] | unset <player> <node>";
        UUID id = Area.id(args[1]);
        Map<String, Boolean> held = nodes.computeIfAbsent(id, k -> new LinkedHashMap<>());
        if (args[0].equals("node")) held.put(args[2], args.length < 4 || Boolean.parseBoolean(args[3]));
        else held.remove(args[2]);
        save(id);
        return args[1] + " has " + held;
    }

    /** Applies the player's nodes to the online player and fires the recalculation, as LuckPerms does on a save. */
    private void save(UUID id) {
        if (Bukkit.getPlayer(id) instanceof CraftPlayer player) {
            Set<String> was = applied.computeIfAbsent(id, k -> new HashSet<>());
            // the stand-in server cannot unset a node: a node no longer held turns false
            was.stream().filter(node -> !nodes.get(id).containsKey(node)).forEach(player::revoke);
            nodes.get(id).forEach((node, value) -> { if (value) player.grant(node); else player.revoke(node); });
            was.addAll(nodes.get(id).keySet());
        }
        UserDataRecalculateEvent event = proxy(UserDataRecalculateEvent.class, (m, a) -> switch (m) {
            case "getUser" -> user(id);
            case "getLuckPerms" -> api;
            case "getEventType" -> UserDataRecalculateEvent.class;
            default -> unsupported(m);
        });
        subscribers.getOrDefault(UserDataRecalculateEvent.class, List.of()).forEach(s -> s.accept(event));
    }

    private User user(UUID id) {
        return users.computeIfAbsent(id, k -> {
            Map<String, Boolean> held = nodes.computeIfAbsent(id, n -> new LinkedHashMap<>());
            NodeMap data = proxy(NodeMap.class, (m, a) -> switch (m) {
                case "add" -> held.put(((Node) a[0]).getKey(), ((Node) a[0]).getValue()) == null ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_ALREADY_HAS;
                case "remove" -> held.remove(((Node) a[0]).getKey()) != null ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_LACKS;
                default -> unsupported(m);
            });
            return proxy(User.class, (m, a) -> switch (m) {
                case "getUniqueId" -> id;
                case "data" -> data;
                case "getNodes" -> held.entrySet().stream().map(e -> node(e.getKey(), e.getValue())).collect(Collectors.toList());
                default -> unsupported(m);
            });
        });
    }

    /** A builder of a node by key; contexts are taken and dropped (one server). */
    private static NodeBuilder<?, ?> builder(String key) {
        boolean[] value = {true};
        NodeBuilder<?, ?>[] self = new NodeBuilder<?, ?>[1];
        self[0] = proxy(NodeBuilder.class, (m, a) -> switch (m) {
            case "value" -> {
                value[0] = (Boolean) a[0];
                yield self[0];
            }
            case "withContext" -> self[0];
            case "build" -> node(key, value[0]);
            default -> unsupported(m);
        });
        return self[0];
    }

    /** "group.<name>" is an inheritance node, any other key a permission node. */
    private static Node node(String key, boolean value) {
        boolean group = key.startsWith("group.");
        Class<? extends Node> type = group ? InheritanceNode.class : PermissionNode.class;
        return proxy(type, (m, a) -> switch (m) {
            case "getKey", "getPermission" -> key;
            case "getGroupName" -> key.substring("group.".length());
            case "getValue" -> value;
            case "getType" -> group ? NodeType.INHERITANCE : NodeType.PERMISSION;
            default -> unsupported(m);
        });
    }

    /**
     * Every API member the stub does not answer ends here with an UnsupportedOperationException,
     * where LuckPerms implements all of them.
     */
    private static Object unsupported(String method) {
        throw new UnsupportedOperationException(method);
    }

    /** An implementation of type answering the named methods; default methods run as written. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        InvocationHandler handler = (self, method, args) -> switch (method.getName()) {
            // LuckPerms compares nodes by content (key, value, contexts, expiry); these proxies
            // are equal only to themselves, so two nodes built from the same key with the same
            // value are not equal here.
            case "equals" -> args.length == 1 && self == args[0];
            case "hashCode" -> System.identityHashCode(self);
            case "toString" -> type.getSimpleName();
            default -> method.isDefault() ? InvocationHandler.invokeDefault(self, method, args) : answer.apply(method.getName(), args == null ? new Object[0] : args);
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
