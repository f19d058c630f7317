// Stand-in of the Bukkit API: org.bukkit.event.player.AsyncPlayerChatEvent.
package org.bukkit.event.player;

import org.bukkit.event.HandlerList;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    private String message;
    private String format = "<%1$s> %2$s";
    private final Set<Player> recipients;
    private boolean cancelled;

    public AsyncPlayerChatEvent(boolean async, Player who, String message, Set<Player> players) {
        super(who, async);
        this.message = message;
        this.recipients = players;
    }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getFormat() { return format; }
    /**
     * Any format is stored unchecked here, while Bukkit's setFormat throws on null or on a format
     * that String.format rejects for the player name and message.
     */
    public void setFormat(String format) { this.format = format; }
    public Set<Player> getRecipients() { return recipients; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
