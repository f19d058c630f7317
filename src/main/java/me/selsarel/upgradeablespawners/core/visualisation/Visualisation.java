/*
 * Base for per-player visualisations that record which chunk column and block height the player
 * occupies and that expire after a fixed number of ticks. tick counts its calls and asks the
 * owning session to remove the visualisation once the count passes the limit. updatePosition,
 * which scheduleUpdate runs off the main thread, stores the chunk X/Z and block Y on its first
 * call and afterwards only when they change. Subclasses supply show, hide, refresh, a type and a
 * name, and a synchronized set of TrustHolder saveables can be filled, emptied and queried.
 */
package me.selsarel.upgradeablespawners.core.visualisation;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;
import me.selsarel.upgradeablespawners.core.world.SaveableWorld;
import me.selsarel.upgradeablespawners.trust.TrustHolder;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public abstract class Visualisation implements SaveableWorld {

    /**
     * Kinds of visualisation a subclass reports through getType.
     */
    public enum ViewType {

        VIEW,
        SIMPLE,
        SELECTION,
        CAPTURE

    }

    private PlayerSession playerData;
    private Player player;
    private int viewDistance;
    /**
     * Last recorded chunk X and Z (block coordinate shifted right by 4) and block Y, compared by
     * hasMoved.
     */
    private int lastX, lastZ, lastY;
    /**
     * False until the first updatePosition call, which records a position without comparing it.
     */
    private boolean initialized = false;
    private int ticks = 0;
    /**
     * Assigned only in the private constructor; hasMoved treats any other world as movement.
     */
    private World lastWorld;
    /**
     * A synchronized set locks itself for each single add, remove and isEmpty; getSaveables
     * returns this same set, and iterating it requires callers to lock it themselves.
     */
    private Set<TrustHolder> saveables;

    /**
     * Binds the visualisation to the session's player and that player's current world; with
     * addToTask it registers itself with the session, passing false.
     */
    private Visualisation(PlayerSession playerData, int viewDistance, boolean addToTask) {
        this.playerData = playerData;
        this.viewDistance = viewDistance;
        this.player = playerData.getPlayer();
        this.lastWorld = player.getWorld();

        if (addToTask) {
            playerData.addVisualisation(this, false);
        }
    }

    /**
     * Creates only the saveables set; the session, player and world fields stay null here.
     */
    public Visualisation() {
        this.saveables = Collections.synchronizedSet(new HashSet<>());
    }

    public final void load() {

    }

    protected abstract void show();

    private void hideChunk(int x, int y) {

    }

    protected abstract void hide();

    protected abstract void refresh();

    public abstract boolean canView();

    public final boolean isOutdated() {
        return false;
    }

    /**
     * timeElapsedMS is ignored, so expiry depends on the call count alone: with the limit of 30,
     * the 31st call is the first that requests removal.
     */
    public final void tick(int timeElapsedMS) {
        ticks++;

        // expired after the maximum number of ticks
        if (ticks > Visualisation.getMaxTicks()) {
            playerData.removeVisualisation(this, true);
        }
    }

    private void scheduleUpdate() {
        // Runs updatePosition on a Bukkit asynchronous task, not on the main server thread.
        Bukkit.getScheduler().runTaskAsynchronously(SpawnerPluginCore.getInstance().getPlugin(), this::updatePosition);
    }

    private Location getLocation() {
        return player.getLocation();
    }

    public void updatePosition() {
        Location location = player.getLocation();

        // Shifting right by 4 floors the division by 16, giving the chunk coordinate: block X 37
        // gives chunk 2, block X -1 gives chunk -1.
        final int newX = location.getBlockX() >> 4;
        final int newZ = location.getBlockZ() >> 4;
        // Y stays a block coordinate, so a one-block vertical step counts as a move while
        // horizontal steps within a chunk do not.
        final int newY = player.getLocation().getBlockY();

        if (initialized) {
            final World world = location.getWorld();

            if (!hasMoved(world, newX, newY, newZ)) return;
        } else {
            // The first call skips the comparison because the last coordinates still hold their
            // default 0.
            initialized = true;
        }

        this.lastX = newX;
        this.lastZ = newZ;
        this.lastY = newY;
    }

    private static int getMaxTicks() {
        return 30;
    }

    private void resetTicks() {
        this.ticks = 0;
    }

    private boolean hasMoved(World world, int newX, int newY, int newZ) {
        // Any single difference counts as a move: a new chunk X or Z, a new block height, or a
        // world not equal to lastWorld.
        return lastX != newX || newZ != lastZ || newY != lastY || !world.equals(lastWorld);
    }

    public static void initialize() {

    }

    private static void addBlocks(Collection<int[]> blocks, TrustHolder visualisable) {

    }

    public static int getOffset() {
        return 0;
    }

    public abstract ViewType getType();

    public abstract String getName();

    public boolean hasSaveables() {
        return !saveables.isEmpty();
    }

    public void removeSaveable(TrustHolder saveable) {
        this.saveables.remove(saveable);
    }

    public Collection<TrustHolder> getSaveables() {
        return saveables;
    }

    public void addSaveable(TrustHolder saveable) {
        this.saveables.add(saveable);
    }

    /**
     * True for tick counts 0 to 29, while tick first requests removal at 31.
     */
    private boolean hasNext() {
        return ticks < Visualisation.getMaxTicks();
    }

    private boolean isInitialized() {
        return initialized;
    }
}
