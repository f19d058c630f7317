/*
 * Keeps one reusable display slot for a set of players. show looks up a message by name. For a
 * BossBarMessage it keeps a single keyed bar whose title is updated in place on later shows of the
 * same message; other message types are resent to the players on each show. Switching to a
 * different message destroys the old bar first, and destroy, setProgress and the player methods
 * act only on the current bar.
 */
package me.selsarel.upgradeablespawners.core.message.text.bossbar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.language.BaseMessage;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Deprecated
public class MessageDisplay {

    /**
     * forPlayer supplies a fixed singleton set, while create supplies a growable list.
     */
    private Collection<Player> players;

    @Nullable
    private BossBar bossBar;

    private NamespacedKey key;

    @Nullable
    private BaseMessage currentMessage;
    private static int ROLE_OWNER = 0;
    private static int ROLE_ADMIN = 1;
    private static int ROLE_MEMBER = 2;
    private static int ROLE_VISITOR = 3;
    private static int ROLE_ID_STEP = 10000;
    private static int ROLE_ID_OVERFLOW = 100001;
    private static int ROLE_ID_MAX = 99999;
    private static int ROLE_ID_BELOW_MAX = 99998;
    private static int ROLE_ID_MIN = 0;
    private static int ROLE_ID_LIMIT = 100000;

    private MessageDisplay(String key, Collection<Player> players) {
        this.key = new NamespacedKey(SpawnerPluginCore.getInstance().getPlugin(), key);
        this.players = players;
    }

    public static MessageDisplay forPlayer(String key, Player player) {
        // The key becomes "<uuid>_<key>" in the plugin's namespace, so one player can hold several
        // displays under different keys.
        return new MessageDisplay(player.getUniqueId().toString() + "_" + key, Collections.singleton(player));
    }

    private static MessageDisplay create(String key) {
        return new MessageDisplay(key, new ArrayList<>());
    }

    private void addPlayer(@NotNull Player player) {
        Objects.requireNonNull(player, "player is null");
        players.add(player);

        if (bossBar != null) {
            bossBar.addPlayer(player);
        }
    }

    @NotNull
    private Collection<Player> getPlayers() {
        return players;
    }

    public final void destroy() {
        // Viewers are removed before the key is unregistered. The message is forgotten, so a later
        // show creates a new bar.
        if (bossBar != null) {
            bossBar.removeAll();
            Bukkit.removeBossBar(key);
            bossBar = null;
        }

        currentMessage = null;
    }

    private void removePlayer(Player player) {
        // The bar is touched only when the player was actually in the collection.
        if (players.remove(player) && bossBar != null) {
            bossBar.removePlayer(player);
        }
    }

    public final void show(String message, String[] search, String[] replace, @Nullable BarColor barColor) {
        BaseMessage currentMessage = findMessage(message);
        // Empty messages are ignored, leaving the current bar and message as they were.
        if (!currentMessage.isNotEmpty()) {
            return;
        } else if (!currentMessage.equals(this.currentMessage)) {
            destroy();

            if (currentMessage instanceof BossBarMessage) {
                BossBarMessage bossbar = (BossBarMessage) currentMessage;
                // The bar starts with an empty title because the title is set further down on
                // every show.
                this.bossBar = Bukkit.createBossBar(key, "", bossbar.color, bossbar.style);
                players.forEach(bossBar::addPlayer);
            } else {
                bossBar = null;
            }

            this.currentMessage = currentMessage;
        }

        if (bossBar == null) {
            // Non-bar messages have no persistent display, so they are sent again to all players
            // on each call.
            currentMessage.sendToPlayers(players, search, replace);
        } else {
            // For a repeat show, only the title changes: content "Progress {p}" with {"{p}"} and
            // {"50%"} becomes "Progress 50%", without the per-player processor.
            bossBar.setTitle(StringUtils.replaceEach(((BossBarMessage) currentMessage).content, search, replace));
        }
    }

    public final void setProgress(double progress) {
        if (bossBar != null) {
            // Bukkit accepts progress from 0.0 to 1.0 and throws IllegalArgumentException outside
            // that range; with no bar, this does nothing.
            bossBar.setProgress(progress);
        }
    }

    @NotNull
    private static BaseMessage findMessage(String msg) {
        // A name with no matching message fails with a NullPointerException that includes the
        // name.
        return Objects.requireNonNull(SpawnerPluginCore.getInstance().messages.findMessage(msg), "Msg does not exist: " + msg);
    }

    public MessageDisplay() {}

    /**
     * Every branch returns its input, so 2 yields 2 and 500 yields 500.
     */
    private static int normalizeRoleId(int value) {
        switch (value) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return value;
        }
    }

    private static int getDefaultRoleId(String name) throws IllegalArgumentException {
        // The name is matched case-insensitively, so "Owner" gives ROLE_OWNER (0), and any unknown
        // name throws IllegalArgumentException.
        switch (name.toLowerCase()) {
            case "owner":
                return ROLE_OWNER;
            case "admin":
                return ROLE_ADMIN;
            case "member":
                return ROLE_MEMBER;
            case "visitor":
                return ROLE_VISITOR;
            default:
                throw new IllegalArgumentException("The default role " + name + " does not exist. Could not retrieve role id.");
        }
    }
}
