/*
 * Resolves permissions through LuckPerms, which the constructor fetches from Bukkit's services
 * manager. Each player's PlayerSession holds cached numbered-permission values. getPermissionValue
 * fills that cache from the base-class scan, and two LuckPerms event subscriptions wipe it
 * whenever a user's or group's data is recalculated. Write operations get the user through
 * getOrLoadUser, change its nodes and save it through the user manager. Failures are logged, and
 * the returned future still completes normally with null. Offline queries go through the user
 * manager's searchAll and loadUser.
 */
package me.selsarel.upgradeablespawners.permission;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.cache.PlayerCache;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;
import me.selsarel.upgradeablespawners.util.TextUtils;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.event.EventBus;
import net.luckperms.api.event.group.GroupDataRecalculateEvent;
import net.luckperms.api.event.node.NodeMutateEvent;
import net.luckperms.api.event.user.UserDataRecalculateEvent;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.matcher.NodeMatcher;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.node.types.PermissionNode;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LuckPermsLookup extends PermissionLookup {

    /**
     * Set only in the constructor, which throws when no provider exists, so it is never null on a
     * constructed instance.
     */
    private final LuckPerms luckPerms;

    public LuckPermsLookup() {
        final RegisteredServiceProvider<LuckPerms> provider = Bukkit.getServicesManager().getRegistration(LuckPerms.class);

        // A missing LuckPerms registration makes construction fail with IllegalStateException, so
        // a created instance always has a working backend.
        if (provider != null) {
            this.luckPerms = provider.getProvider();

            final EventBus eventBus = luckPerms.getEventBus();
            final Plugin plugin = SpawnerPluginCore.getInstance().getPlugin();

            // Only online players have a session to clear, so an offline user is skipped. Clearing
            // the cache makes the next getPermissionValue call rescan the player's effective
            // permissions.
            eventBus.subscribe(plugin, UserDataRecalculateEvent.class, event -> {
                final UUID uuid = event.getUser().getUniqueId();
                final Player player = Bukkit.getPlayer(uuid);

                if (player == null) {
                    return;
                }

                final PlayerSession data = SpawnerPluginCore.getInstance().database.getPlayerData(player);

                data.clearPermissions();
            });

            // Player caches are cleared only when they depend on the recalculated group, judged by
            // the inheritance nodes among each loaded user's own nodes. Users who are offline or
            // whose cache is already empty are skipped early, which avoids building the group set
            // for them.
            eventBus.subscribe(plugin, GroupDataRecalculateEvent.class, event -> {
                final String groupName = event.getGroup().getName();
                final PlayerCache database = SpawnerPluginCore.getInstance().database;

                event.getLuckPerms().getUserManager().getLoadedUsers().forEach(user -> {
                    final Player player = Bukkit.getPlayer(user.getUniqueId());
                    if (player == null) {
                        return;
                    }

                    final PlayerSession data = database.getPlayerData(player);
                    if (data.permissions.isEmpty()) {
                        return;
                    }

                    // Collects the names of the groups this user inherits directly, taken from the
                    // user's inheritance nodes.
                    final Set<String> groups = user.getNodes().stream()
                            .filter(NodeType.INHERITANCE::matches)
                            .map(NodeType.INHERITANCE::cast)
                            .map(InheritanceNode::getGroupName)
                            .collect(Collectors.toSet());

                    if (!groups.contains(groupName)) return;
                    data.clearPermissions();
                });
            });

            SpawnerPluginCore.getInstance().info("[Integrations] Successfully integrated LuckPerms for offline permission lookups.");
        } else {
            throw new IllegalStateException("LuckPerms not registed.");
        }
    }

    @Override
    public final CompletableFuture<Void> addPermission(UUID player, String permission) {
        // The node is added without any context, so it applies on every server. exceptionally logs
        // the error and swallows it, so callers never see a failed future.
        return getOrLoadUser(player).thenAccept(user -> {
            user.data().add(Node.builder(permission).build());
            luckPerms.getUserManager().saveUser(user);
        }).exceptionally(ex -> {
            SpawnerPluginCore.getInstance().error("Failed to add permission to luckperms user", ex);
            return null;
        });
    }

    @Override
    public final int getPermissionValue(@Nullable Player player, @NotNull String permission) {
        if (player == null) return 0;

        final SpawnerPluginCore plugin = SpawnerPluginCore.getInstance();
        final PlayerSession session = plugin.database.getPlayerData(player);

        // A cache hit under the lowercased key returns without scanning. On a miss, the base-class
        // scan runs and its result is stored in the session, where it stays until a recalculation
        // event clears it.
        if (session.permissions.containsKey(permission.toLowerCase())) {
            return session.permissions.get(permission.toLowerCase());
        }

        int number = super.getPermissionValue(player, permission);
        session.putPermission(permission, number);
        return number;
    }

    @Override
    public final CompletableFuture<Set<UUID>> getPlayersWithPermission(String perm) {
        // searchAll matches stored users, offline ones included, that hold a node with exactly
        // this key. The map's key set gives their UUIDs.
        return luckPerms.getUserManager().searchAll(NodeMatcher.key(perm)).thenApply(Map::keySet);
    }

    @Override
    public final CompletableFuture<Boolean> checkPermissionOffline(UUID playerUID, String perm) {
        // loadUser reads the user from storage even when the player is offline. asBoolean turns an
        // undefined result into false.
        return luckPerms.getUserManager().loadUser(playerUID).thenApply(user -> user.getCachedData().getPermissionData().checkPermission(perm).asBoolean());
    }

    @Override
    @NotNull
    public final CompletableFuture<Boolean> hasPermissionCached(UUID playerUID, String permission) {
        // The result is true only when the key appears in the resolved permission map mapped to
        // true; a node set to false denies.
        return getOrLoadUser(playerUID).thenApply(user -> user.getCachedData().getPermissionData().getPermissionMap().getOrDefault(permission, false));
    }

    @Override
    public final boolean hasPermission(Player player, String permission) {
        // getUser returns only users already held in memory. An unloaded user yields false instead
        // of triggering a load, which keeps this call synchronous.
        User user = luckPerms.getUserManager().getUser(player.getUniqueId());
        if (user == null) return false;
        return user.getCachedData().getPermissionData().getPermissionMap().getOrDefault(permission, false);
    }

    @Override
    public final boolean isLocalCache() {
        return false;
    }

    @Override
    public final CompletableFuture<Void> updateNumberedPermission(UUID playerUID, String permission, int current, int newLimit) {
        // The two removals cover the old node whether it was stored with or without the server
        // context. The new node always carries the server context.
        return getOrLoadUser(playerUID).thenAccept(user -> {
            NodeMap data = user.data();
            // For example, with current 5 and newLimit 10, "perm.5" is removed without any context
            // and scoped to this server's name, and "perm.10" is added scoped to this server's name.
            data.remove(Node.builder(permission + "." + current).build());
            data.remove(Node.builder(permission + "." + current).withContext("server", luckPerms.getServerName()).build());
            data.add(Node.builder(permission + "." + newLimit).withContext("server", luckPerms.getServerName()).build());

            // One save after all three changes persists the swap together. A failure anywhere is
            // logged, and the future completes with null.
            luckPerms.getUserManager().saveUser(user);
        }).exceptionally(ex -> {
            SpawnerPluginCore.getInstance().error("Failed to update numbered permission to luckperms", ex);
            return null;
        });
    }

    private static void refreshPlayerData(UUID playerUID) {
        final Player player = Bukkit.getPlayer(playerUID);
        if (player == null) return;

        final SpawnerPluginCore plugin = SpawnerPluginCore.getInstance();
        final PlayerSession data = plugin.database.getPlayerData(player);

        data.clearPermissions();
    }

    // Returns the permission without its numeric or "*" suffix, or null if it isn't one of the plugin's
    private static String getNumberedPermissionBase(String perm) {
        perm = TextUtils.toLower(perm);
        if (!perm.startsWith(SpawnerPluginCore.getInstance().getPermissionPrefix() + ".")) return null;
        final int lastDot = perm.lastIndexOf(".");

        final String ending = perm.substring(lastDot + 1);
        if (!TextUtils.isNumeric(ending) && !ending.equalsIgnoreCase("*")) return null;
        return perm.substring(0, lastDot);
    }

    private static Object[] parseNumberedPermission(String perm) {
        perm = TextUtils.toLower(perm);
        if (!perm.startsWith("lands.")) return null;
        int index = perm.lastIndexOf(".");
        final String perhaps = perm.substring(index + 1);
        int number;

        try {
            number = Integer.parseInt(perhaps);
        } catch (NumberFormatException ex) {
            return null;
        }

        return new Object[]{perm.substring(0, index), number};
    }

    private CompletableFuture<User> getOrLoadUser(UUID playerUID) {
        // A user already in memory comes back as an already-completed future, and otherwise it is
        // loaded asynchronously. Either way, callers can chain thenAccept or thenApply in the same
        // way.
        final User user = luckPerms.getUserManager().getUser(playerUID);
        return user != null ? CompletableFuture.completedFuture(user) : luckPerms.getUserManager().loadUser(playerUID);
    }

    private void onNodeMutate(NodeMutateEvent e, Node node) {
        final NodeType<?> type = node.getType();
        if (type != NodeType.PERMISSION && type != NodeType.INHERITANCE && type != NodeType.WEIGHT) return;
        @Nullable
        String perm = null;

        if (type == NodeType.PERMISSION) {
            perm = getNumberedPermissionBase(((PermissionNode) node).getPermission());
            if (perm == null) return;
        }

        if (e.isUser()) {
            final Player player = Bukkit.getPlayer(((User) e.getTarget()).getUniqueId());
            if (player == null) return;

            if (perm != null) {
                clearCachedPermission(player, perm);
            } else {
                recalculatePermissions(player);
            }
        } else {
            final Group target = (Group) e.getTarget();
            final String groupName = target.getName();
            final String finalPerm = perm;

            e.getLuckPerms().getUserManager().getLoadedUsers().forEach(user -> {
                final Set<String> groups = user.getNodes().stream()
                        .filter(NodeType.INHERITANCE::matches)
                        .map(NodeType.INHERITANCE::cast)
                        .map(InheritanceNode::getGroupName)
                        .collect(Collectors.toSet());

                if (!groups.contains(groupName)) return;

                final Player player = Bukkit.getPlayer(user.getUniqueId());
                if (player == null) {
                    return;
                } else if (finalPerm == null) {
                    recalculatePermissions(player);
                } else {
                    clearCachedPermission(player, finalPerm);
                }
            });
        }

    }

    private static void clearCachedPermission(Player player, String perm) {
        final SpawnerPluginCore plugin = SpawnerPluginCore.getInstance();
        final PlayerSession data = plugin.database.getPlayerData(player);
        data.permissions.remove(perm);
    }

    private void recalculatePermissions(Player user) {
        CompletableFuture.runAsync(() -> {
            final SpawnerPluginCore plugin = SpawnerPluginCore.getInstance();
            final PlayerSession data = plugin.database.getPlayerData(user);

            for (String perm : data.permissions.keySet().toArray(new String[0])) {
                int number = super.getPermissionValue(user, perm);
                data.putPermission(perm, number);
            }
        });
    }
}
