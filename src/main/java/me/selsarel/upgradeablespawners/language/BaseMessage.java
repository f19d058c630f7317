/*
 * Base for language messages: subclasses return their raw text and type, test for and replace
 * placeholders, and send to one sender, one player or a group of players, each send returning a
 * result that may be null.
 */
package me.selsarel.upgradeablespawners.language;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public abstract class BaseMessage {

    /**
     * Fixed at construction; ChatMessage passes it at send time to decide whether the text
     * processor runs.
     */
    protected final boolean papiEnabled;

    public BaseMessage(boolean containsPAPI) {
        this.papiEnabled = containsPAPI;
    }

    public abstract String getText();

    public abstract LanguageMessages.MessageType getType();

    public abstract boolean hasPlaceholder(String placeholderName);

    public abstract String replacePlaceholders(@Nullable String[] placeholders, @Nullable String[] values);

    @Nullable
    public abstract Object send(CommandSender target, String[] placeholders, String[] values);

    @Nullable
    public abstract Object sendTitle(Player target, String[] placeholders, String[] values, int fadeIn, int stay, int fadeOut);

    @Nullable
    public abstract Object sendToPlayer(Player target, String[] placeholders, String[] values);

    @Nullable
    public abstract Object sendToPlayers(Collection<Player> targets, @Nullable String[] placeholders, @Nullable String[] values);

    public abstract boolean isNotEmpty();
}
