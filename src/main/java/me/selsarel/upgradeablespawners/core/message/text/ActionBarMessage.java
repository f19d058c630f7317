/*
 * Holds one line of text and shows it on players' action bars. Placeholders are substituted with
 * StringUtils.replaceEach and, for players, also run through the plugin's text processor.
 * Non-player receivers get the same text as an ordinary chat message. Every send path ends in
 * buildText. When many players are sent to and per-player placeholders are off, the text is built
 * once and shared.
 */
package me.selsarel.upgradeablespawners.core.message.text;

import java.util.Collection;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.language.BaseMessage;
import me.selsarel.upgradeablespawners.language.LanguageMessages;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.apache.commons.lang.StringUtils;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public final class ActionBarMessage extends BaseMessage {

    private final String content;

    public ActionBarMessage(boolean containsPAPI, String content) {
        super(containsPAPI);
        this.content = content;
    }

    @Override
    public final String getText() {
        return content;
    }

    @Override
    public final LanguageMessages.MessageType getType() {
        return LanguageMessages.MessageType.ACTIONBAR;
    }

    @Override
    public final boolean hasPlaceholder(String placeholder) {
        return content.contains(placeholder);
    }

    @Override
    public final String replacePlaceholders(@Nullable String[] search, @Nullable String[] replace) {
        // replaceEach returns the content unchanged when search or replace is null or empty, and
        // throws IllegalArgumentException when the two arrays differ in length.
        return StringUtils.replaceEach(content, search, replace);
    }

    @Override
    public final Object send(CommandSender receiver, String[] search, String[] replace) {
        if (receiver instanceof Player) {
            sendToPlayer((Player) receiver, search, replace);
        } else {
            receiver.sendMessage(buildText(receiver, search, replace));
        }

        return null;
    }

    /**
     * An action bar has no fade, so the three timings are ignored and the text goes through
     * sendToPlayer.
     */
    @Override
    public final Object sendTitle(Player player, String[] search, String[] replace, int fadeIn, int stay, int fadeOut) {
        sendToPlayer(player, search, replace);
        return null;
    }

    @Override
    public final Object sendToPlayer(Player player, String[] search, String[] replace) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(buildText(player, search, replace)));
        return null;
    }

    @Override
    public final Object sendToPlayers(Collection<Player> receivers, @Nullable String[] search, @Nullable String[] replace) {
        // The early return matters because the shared branch below calls iterator().next(), which
        // would throw NoSuchElementException on an empty collection.
        if (receivers.isEmpty()) {
            return null;
        } else if (papiEnabled) {
            receivers.forEach(player -> sendToPlayer(player, search, replace));
        } else {
            // The text is built once for the first receiver, including that player's pass through
            // the text processor, and then the same component is sent to everyone.
            TextComponent send = new TextComponent(buildText(receivers.iterator().next(), search, replace));
            receivers.forEach(player -> player.spigot().sendMessage(ChatMessageType.ACTION_BAR, send));
        }

        return null;
    }

    @Override
    public final boolean isNotEmpty() {
        return content.length() != 0;
    }

    private String buildText(CommandSender receiver, String[] search, String[] replace) {
        // With search {"{lvl}"} and replace {"3"}, content "Level {lvl}" becomes "Level 3"; a null
        // search skips replacement.
        String text = search == null ? content : StringUtils.replaceEach(content, search, replace);

        if (receiver instanceof Player) {
            // Here the processor runs for every player, whether or not papiEnabled is set.
            text = SpawnerPluginCore.getInstance().getTextProcessor().process((Player) receiver, text);
        }

        return text;
    }
}
