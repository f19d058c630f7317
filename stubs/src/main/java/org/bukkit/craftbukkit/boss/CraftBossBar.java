// Stand-in of the Bukkit API's server side: a boss bar; what its viewers see is printed through CraftServer.print.
package org.bukkit.craftbukkit.boss;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;

/**
 * Viewers see only a printed line of color and title, printed when they are added or the title
 * changes, and never for an empty title. Progress changes print nothing, though the server sends
 * viewers every change.
 */
public class CraftBossBar implements BossBar {
    private final NamespacedKey key;
    private final BarColor color;
    private final BarStyle style;
    private final Set<Player> players = new LinkedHashSet<>();
    private String title;
    private double progress = 1.0;

    public CraftBossBar(NamespacedKey key, String title, BarColor color, BarStyle style) {
        this.key = key;
        this.title = title;
        this.color = color;
        this.style = style;
    }

    private void show(Player player) {
        if (!title.isEmpty()) CraftServer.print(player.getName(), "[boss bar " + color + "] " + title);
    }

    @Override
    public synchronized void setTitle(String title) {
        boolean changed = !title.equals(this.title);
        this.title = title;
        if (changed) players.forEach(this::show);
    }

    @Override
    public synchronized void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        this.progress = progress;
    }

    @Override
    public synchronized void addPlayer(Player player) {
        if (players.add(player)) show(player);
    }

    @Override
    public synchronized void removePlayer(Player player) {
        players.remove(player);
    }

    @Override
    public synchronized void removeAll() {
        players.clear();
    }

    public NamespacedKey getKey() { return key; }
    public BarStyle getStyle() { return style; }
    public synchronized String getTitle() { return title; }
    public synchronized double getProgress() { return progress; }
    public synchronized List<Player> getPlayers() { return new ArrayList<>(players); }
}
