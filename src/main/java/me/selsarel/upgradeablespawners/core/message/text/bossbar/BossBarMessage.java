/*
 * Delivers text as a boss bar with a configured color and style. Each send creates a new bar
 * registered under a key built from the message key and a player's UUID. The bar is wrapped in a
 * BossBarData and returned so the caller can destroy it. A bar for one player gets that player's
 * processed placeholders; a bar shared by many players carries only replaceEach substitution.
 * Non-player receivers get the substituted text in chat instead.
 */
package me.selsarel.upgradeablespawners.core.message.text.bossbar;

import java.util.Collection;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.language.BaseMessage;
import me.selsarel.upgradeablespawners.language.LanguageMessages;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BossBarMessage extends BaseMessage {

    final String content;
    private final String key;
    final BarColor color;
    final BarStyle style;
    /**
     * Set from the constructor's stay argument and used as the scheduler delay in createBossBar,
     * so it counts server ticks.
     */
    private final int removeDelayTicks;

    public BossBarMessage(String key, boolean containsPAPI, String content, BarColor barColor, BarStyle barStyle, int stay) {
        super(containsPAPI);
        this.removeDelayTicks = stay;
        this.key = key;
        this.color = barColor;
        this.style = barStyle;
        this.content = content;
    }

    @Override
    public final String getText() {
        return content;
    }

    @Override
    public final LanguageMessages.MessageType getType() {
        return LanguageMessages.MessageType.BOSSBAR;
    }

    @Override
    public final boolean hasPlaceholder(String var) {
        return this.content.contains(var);
    }

    @Override
    public final String replacePlaceholders(@Nullable String[] search, @Nullable String[] replace) {
        return StringUtils.replaceEach(getText(), search, replace);
    }

    @Override
    public final Object send(CommandSender receiver, String[] search, String[] replace) {
        if (!(receiver instanceof Player)) {
            // Consoles and other non-players cannot see a boss bar, so they get the substituted
            // text as chat and the method returns null instead of a BossBarData.
            receiver.sendMessage(replacePlaceholders(search, replace));
            return null;
        } else {
            return sendToPlayer((Player) receiver, search, replace);
        }
    }

    @Override
    public final Object sendTitle(Player player, String[] search, String[] replace, int fadeIn, int stay, int fadeOut) {
        // The timings are ignored; a bar is created exactly as sendToPlayer does.
        return sendToPlayer(player, search, replace);
    }

    @Override
    public final Object sendToPlayer(Player player, String[] search, String[] replace) {
        BossBarData data = createBossBar(player, search, replace);
        // A bar for one player takes that player's placeholders; a shared bar (sendToPlayers) does
        // not.
        if (papiEnabled) {
            // The bar was created with only replaceEach applied, so the title is overwritten here
            // with the processor's output for this player.
            data.bossBar.setTitle(SpawnerPluginCore.getInstance().getTextProcessor().process(player, replacePlaceholders(search, replace)));
        }
        data.bossBar.addPlayer(player);
        return data;
    }

    @Override
    public final Object sendToPlayers(Collection<Player> receivers, @Nullable String[] search, @Nullable String[] replace) {
        if (receivers.isEmpty()) {
            return null;
        } else {
            // The shared bar's key uses the first receiver's UUID, and every receiver is added to
            // that one bar.
            BossBarData data = createBossBar(receivers.iterator().next(), search, replace);
            receivers.forEach(data.bossBar::addPlayer);
            return data;
        }
    }

    @Override
    public final boolean isNotEmpty() {
        return content.length() != 0;
    }

    @NotNull
    private BossBarData createBossBar(Player player, String[] search, String[] replace) {
        // The key becomes "msg_<key>_<uuid>" in the plugin's namespace, so the message key must
        // use only characters NamespacedKey accepts. For example, key "levelup" yields
        // "msg_levelup_" followed by the player's UUID.
        NamespacedKey key = new NamespacedKey(SpawnerPluginCore.getInstance().getPlugin(), "msg_" + this.key + "_" + player.getUniqueId().toString());
        BossBarData data = new BossBarData(this, key, Bukkit.createBossBar(key, replacePlaceholders(search, replace), color, style));

        Bukkit.getScheduler().runTaskLaterAsynchronously(SpawnerPluginCore.getInstance().getPlugin(), () -> {
        }, removeDelayTicks);
        return data;
    }
}
