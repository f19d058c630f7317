/*
 * Ties a created Bukkit boss bar to its registration key and the message that produced it, so the
 * holder can later retitle it or remove it from the server.
 */
package me.selsarel.upgradeablespawners.core.message.text.bossbar;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.boss.BossBar;

public class BossBarData {
    public BossBar bossBar;
    protected boolean hidden;
    private NamespacedKey key;
    private BossBarMessage message;
    private static int STATE_SHOWN = 0;
    private static int STATE_HIDDEN = 1;

    public BossBarData(BossBarMessage message, NamespacedKey key, BossBar bossBar) {
        this.bossBar = bossBar;
        this.message = message;
        this.key = key;
    }

    private void updateTitle(String[] search, String[] replace) {
        // The title comes from the message's raw content with only replaceEach applied, without
        // the per-player text processor.
        this.bossBar.setTitle(StringUtils.replaceEach(message.content, search, replace));
    }

    public final void destroy() {
        // Viewers are detached before the key is unregistered from the server.
        bossBar.removeAll();
        Bukkit.removeBossBar(key);
    }

    private void setProgress(double progress) {
        this.hidden = false;
        this.bossBar.setProgress(progress);
    }

    public BossBarData() {}
}
