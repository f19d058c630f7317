/*
 * Shows a title and subtitle to players, plus an optional action bar line, after substituting
 * placeholders. buildParts produces a three-slot array of title, subtitle and action bar. It
 * applies replaceEach first and then, for players and only when papiEnabled, the text processor.
 * Every player path goes through sendTitle with either the caller's timings or the fixed defaults.
 * Non-player receivers get all parts joined on one chat line.
 */
package me.selsarel.upgradeablespawners.core.message.text;

import java.util.Collection;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.language.BaseMessage;
import me.selsarel.upgradeablespawners.language.LanguageMessages;
import me.selsarel.upgradeablespawners.text.placeholder.TextProcessor;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.apache.commons.lang.StringUtils;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TitleMessage extends BaseMessage {

    /**
     * Timings are in server ticks (20 per second), so these defaults fade in for half a second,
     * stay three seconds and fade out in a quarter second.
     */
    private static final int FADE_IN_TICKS = 10;
    private static final int STAY_TICKS = 60;
    private static final int FADE_OUT_TICKS = 5;

    private final String title;
    private final String subtitle;

    /**
     * Null means no action bar line is sent with the title.
     */
    @Nullable
    private final String actionBar;

    public TitleMessage(boolean containsPAPI, String title, String subtitle, @Nullable String actionbar) {
        super(containsPAPI);

        this.title = title;
        this.subtitle = subtitle;
        this.actionBar = actionbar;
    }

    @Override
    public final String getText() {
        // Only the title and subtitle are joined here; the action bar is left out of getText,
        // hasPlaceholder and replacePlaceholders.
        return title + "\n" + subtitle;
    }

    @Override
    public final LanguageMessages.MessageType getType() {
        return LanguageMessages.MessageType.TITLE;
    }

    @Override
    public final boolean hasPlaceholder(String var) {
        return this.title.contains(var) || this.subtitle.contains(var);
    }

    @Override
    public final String replacePlaceholders(@Nullable String[] search, @Nullable String[] replace) {
        return StringUtils.replaceEach(getText(), search, replace);
    }

    @Override
    public final Object sendTitle(Player player, String[] search, String[] replace, int fadeIn, int stay, int fadeOut) {
        String[] parts = buildParts(player, search, replace);

        // parts[0] is the title, parts[1] the subtitle and parts[2] the action bar, which may be
        // null.
        player.sendTitle(parts[0], parts[1], fadeIn, stay, fadeOut);
        if (parts[2] != null) {
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(parts[2]));
        }

        return null;
    }

    @Override
    public final Object send(CommandSender receiver, String[] search, String[] replace) {
        if (receiver instanceof Player) {
            sendToPlayer((Player) receiver, search, replace);
        } else {
            String[] parts = buildParts(receiver, search, replace);
            // With title "A", subtitle "B" and no action bar, the console line is "A B"; an action
            // bar is appended after another space.
            receiver.sendMessage(parts[0] + " " + parts[1] + (parts[2] == null ? "" : " " + parts[2]));
        }

        return null;
    }

    @Override
    public final Object sendToPlayer(Player player, String[] search, String[] replace) {
        sendTitle(player, search, replace, FADE_IN_TICKS, STAY_TICKS, FADE_OUT_TICKS);
        return null;
    }

    @Override
    public final Object sendToPlayers(Collection<Player> receivers, @Nullable String[] search, @Nullable String[] replace) {
        // Returning early keeps iterator().next() below from running on an empty collection.
        if (receivers.isEmpty()) {
            return null;
        } else if (!papiEnabled) {
            // without per-player placeholders the parts can be built once and shared
            String[] parts = buildParts(receivers.iterator().next(), search, replace);
            // The parts are built for the first receiver only and then reused for every player.
            receivers.forEach(player -> player.sendTitle(parts[0], parts[1], FADE_IN_TICKS, STAY_TICKS, FADE_OUT_TICKS));

            if (parts[2] != null) {
                // Each player gets its own TextComponent built from the shared action bar string.
                receivers.forEach(player -> player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(parts[2])));
            }
        } else {
            receivers.forEach(player -> sendToPlayer(player, search, replace));
        }

        return null;
    }

    @Override
    public final boolean isNotEmpty() {
        // True when either the title or the subtitle has text: title "" with subtitle "x" counts
        // as not empty, and the action bar is not considered.
        return !(this.title.length() == 0 && this.subtitle.length() == 0);
    }

    private String[] buildParts(@NotNull CommandSender sender, @Nullable String[] search, @Nullable String[] replace) {
        String[] parts = new String[3];
        if (search != null) {
            parts[0] = StringUtils.replaceEach(title, search, replace);
            parts[1] = StringUtils.replaceEach(subtitle, search, replace);
            // replaceEach returns null for null text, so a missing action bar stays null and is
            // skipped later.
            parts[2] = StringUtils.replaceEach(actionBar, search, replace);
        } else {
            parts[0] = title;
            parts[1] = subtitle;
            parts[2] = actionBar;
        }

        if (sender instanceof Player) {
            Player player = (Player) sender;

            TextProcessor placeholderParser = SpawnerPluginCore.getInstance().getTextProcessor();
            for (int i = 0; i < 3; i++) {
                String part = parts[i];
                if (part != null) {
                    // Unlike ActionBarMessage, the processor runs only when papiEnabled is set;
                    // otherwise the substituted text passes through as is.
                    parts[i] = papiEnabled ? placeholderParser.process(player, part) : part;
                }
            }
        }

        return parts;
    }
}
