/*
 * Holds one pending request for text input from a player and carries it from prompt to result. The
 * constructor closes any open menu and schedules an expiry; sendPrompt repeats a title prompt
 * until the action ends; handleInput turns the reply into a value according to the input type. A
 * non-null value goes to the completion callback on the main thread. A null value, from a missing
 * reply or an unknown player, ends the request early. complete stops the prompt and, after a delay
 * in ticks, refreshes the menu and sets the completed flag.
 */
package me.selsarel.upgradeablespawners.core.player.chat;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.menu.Menu;
import me.selsarel.upgradeablespawners.language.BaseMessage;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChatAction {

    private InputType inputType;
    private Object input;
    @Nullable private BukkitTask task;
    private Function<ChatAction, Boolean> onCompletion;
    private Menu menu;
    private boolean completed = false;

    public ChatAction(@NotNull InputType inputType, @Nullable Menu menu, @NotNull Function<ChatAction, Boolean> onCompletion, long expiresIn) {
        this.menu = menu;
        this.onCompletion = onCompletion;
        this.inputType = inputType;
        // Calls complete(0) after expiresIn ticks, so a request that gets no answer ends by
        // itself.
        Bukkit.getScheduler().runTaskLaterAsynchronously(SpawnerPluginCore.getInstance().getPlugin(), () -> this.complete(0), expiresIn);

        if (menu != null) {
            menu.close();
        }
    }

    /**
     * A null input means there is no reply, and the action completes at once without calling the
     * callback.
     */
    public static void handleInput(@NotNull ChatAction chatAction, @NotNull PlayerSession playerData, @Nullable String input) {
        Object value = null;

        if (input != null) {
            // Colour codes are stripped so that a coloured name still matches a player name or
            // registry entry.
            input = ChatColor.stripColor(input);
            Player player = playerData.getPlayer();

            if (chatAction.inputType == InputType.UUID) {
                // For UUID input, an exact online name is tried first and the user registry
                // second. If both fail, the player is told and the value stays null.
                Player tp = Bukkit.getPlayerExact(input);

                if (tp != null) {
                    value = tp.getUniqueId();
                } else {
                    value = SpawnerPluginCore.getInstance().getUserRegistry().findPlayerUuid(input, false);

                    if (value == null) {
                        SpawnerPluginCore core = SpawnerPluginCore.getInstance();
                        core.messages.send(player, "general.player-not-exist", "{player}", input);
                    }
                }
            } else if (chatAction.inputType == InputType.STRING) {
                value = input;
            } else if (chatAction.inputType == InputType.PLAYER_DATA) {
                value = SpawnerPluginCore.getInstance().getUserRegistry().getPlayerDataByName(input);
                if (value == null) {
                    SpawnerPluginCore core = SpawnerPluginCore.getInstance();
                    core.messages.send(player, "general.player-not-exist", "{player}", input);
                }
            }

            // setInput either ends the action, when the lookup failed, or runs the callback.
            chatAction.setInput(value);
        } else {
            chatAction.complete(0);
        }
    }

    /**
     * The prompt is cancelled at once, but the menu refresh waits fadeOut ticks. For example,
     * after a failed lookup (35) the menu comes back 35 ticks after the not-found message.
     */
    public final void complete(long fadeOut) {
        if (this.completed) return;
        this.close();

        Bukkit.getScheduler().runTaskLater(SpawnerPluginCore.getInstance().getPlugin(), () -> {
            // Several complete calls can be queued before the first one runs, for example the
            // expiry and a reply. This check lets only the first one refresh the menu.
            if (this.completed) return;

            if (this.menu != null) {
                this.menu.refresh();
            }

            this.completed = true;
        }, fadeOut);
    }

    public final void close() {
        if (this.task != null) {
            this.task.cancel();
        }
    }

    private InputType getInputType() {
        return this.inputType;
    }

    @NotNull
    private Object getInput() {
        return input;
    }

    /**
     * A null value ends the action after 35 ticks. Any other value is passed to the callback.
     */
    private void setInput(@Nullable Object input) {
        this.input = input;

        if (input == null) {
            this.complete(35L);
        } else {
            validate();
        }
    }

    /**
     * Every space is removed, not only the outer ones, so "a b c" becomes "abc".
     */
    @NotNull
    private String getCompactInput(boolean trim) {
        return this.input.toString().replace(" ", "");
    }

    @NotNull
    private String getTrimmedInput() {
        return this.input.toString().replace(" ", "");
    }

    @NotNull
    public final UUID getInputAsUuid() {
        // Parses the string form of the input. A UUID stored by handleInput round-trips, while any
        // other text that is not in UUID form throws IllegalArgumentException.
        return UUID.fromString(this.input.toString());
    }

    public void sendPrompt(Player player, @Nullable String msg) {
        // The message key is "chat-input." plus the given msg, or else the type's key; for
        // example, STRING gives "chat-input.name".
        String key = "chat-input." + (msg == null ? this.inputType.key : msg);
        BaseMessage message = SpawnerPluginCore.getInstance().messages.findMessage(key);
        // The title is resent every 40 ticks and stays for 60, so it is visible until close
        // cancels the task. A missing message throws inside the task on each run.
        task = Bukkit.getScheduler().runTaskTimerAsynchronously(SpawnerPluginCore.getInstance().getPlugin(), () -> {
            Objects.requireNonNull(message, "message is null: " + key).sendTitle(player, null, null, 0, 60, 5);
        }, 0L, 40L);
    }

    private void validate() {
        // The callback always runs on the main server thread. True completes at once, while false
        // (or an exception) completes after 50 ticks.
        Bukkit.getScheduler().runTask(SpawnerPluginCore.getInstance().getPlugin(), () -> {
            if (this.applyCompletion()) {
                this.complete(0L);
            } else {
                this.complete(50L);
            }
        });
    }

    /**
     * An exception from the callback is logged and treated as a false result.
     */
    private boolean applyCompletion() {
        try {
            return onCompletion.apply(this);
        } catch (Throwable throwable) {
            SpawnerPluginCore.getInstance().error("Failed to run chat action.", throwable);
            return false;
        }
    }

    /**
     * Each key is the suffix of a prompt message key. UUID and PLAYER_DATA share "player", and
     * STRING and AREA share "name".
     */
    public enum InputType {
        UUID("player"),
        STRING("name"),
        PLAYER_DATA("player"),
        OTHER("other"),
        AREA("name");

        public final String key;

        InputType(String key) {
            this.key = key;
        }
    }

    /**
     * With this constructor every field except completed stays null and no expiry is scheduled.
     */
    public ChatAction() {}

    // quick hex to color
    public static Color hexToColor(String hex) throws NumberFormatException, IndexOutOfBoundsException {
        // strip the # at the beginning
        hex = hex.replace("#", "");

        // After the '#' is removed, each pair of hex digits is one channel, so "#FF8000" gives
        // 255, 128, 0. Fewer than six digits throws IndexOutOfBoundsException.
        int r = Integer.valueOf(hex.substring(0, 2), 16);
        int g = Integer.valueOf(hex.substring(2, 4), 16);
        int b = Integer.valueOf(hex.substring(4, 6), 16);
        return Color.fromRGB(r, g, b);
    }

    private static String colorToHex(java.awt.Color color) {
        // getRGB packs alpha into the top byte. For opaque red 0xFFFF0000, the hex string is
        // "ffff0000", and dropping two characters gives "#ff0000".
        return "#" + Integer.toHexString(color.getRGB()).substring(2);
    }
}
