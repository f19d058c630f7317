/*
 * Models one placed, upgradeable mob spawner: its coordinate with upgrade levels and mob entry,
 * its trust list, its settings, extra mob entries and a per-period spawn counter that limits
 * spawning. load binds it to the world's CreatureSpawner block state and writes every level into
 * that state. Each spawn then goes through handleEntity, which tags or butchers the mob and
 * advances the counter, pausing the spawner once the period cap is hit until the period elapses
 * and resume runs. In lazy mode a tracker task drives spawning, so pause and resume remove and
 * re-add the tracker; otherwise they swap a long block delay for the interval. A dirty flag and a
 * save timestamp drive persistence, and a hologram is redrawn from the paused or normal state.
 */
package me.selsarel.upgradeablespawners.spawner;

import com.google.gson.JsonArray;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import me.selsarel.upgradeablespawners.data.MobEntry;
import me.selsarel.upgradeablespawners.data.SpawnerConfig;
import me.selsarel.upgradeablespawners.data.UpgradeLevel;
import me.selsarel.upgradeablespawners.data.UpgradeType;
import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.core.api.model.Coordinate;
import me.selsarel.upgradeablespawners.api.events.SpawnerBreakEvent;
import me.selsarel.upgradeablespawners.api.player.SpawnerPlayer;
import me.selsarel.upgradeablespawners.api.role.ManagementSetting;
import me.selsarel.upgradeablespawners.api.spawner.Spawner;
import me.selsarel.upgradeablespawners.api.spawner.SpawnerSetting;
import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.regions.AbstractRegionManager;
import me.selsarel.upgradeablespawners.hologram.HologramIntegration;
import me.selsarel.upgradeablespawners.core.api.role.flag.PlayerFlag;
import me.selsarel.upgradeablespawners.saving.Saveable;
import me.selsarel.upgradeablespawners.core.time.util.TimeUtils;
import me.selsarel.upgradeablespawners.trust.TrustList;
import me.selsarel.upgradeablespawners.util.UpdateChecker;
import me.selsarel.upgradeablespawners.util.ItemUtils;
import me.selsarel.upgradeablespawners.spawnerdata.SpawnerUtils;
import me.selsarel.upgradeablespawners.database.model.player.PlayerContext;
import me.selsarel.upgradeablespawners.database.model.chunk.SpawnerChunk;
import me.selsarel.upgradeablespawners.database.model.spawner.SpawnerWorld;
import me.selsarel.upgradeablespawners.storage.model.world.SpawnerCoordinate;
import me.selsarel.upgradeablespawners.tasks.SpawnerTask;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.NumberConversions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The owner id reaches TrustList on placement, while the loading constructor passes the parsed
 * trusted array instead.
 */
public final class SpawnerImpl extends TrustList implements Spawner, Saveable {
    /**
     * Each placeholder array is matched by position with the values array built in updateHologram,
     * so the order here must stay in step with the order of values there.
     */
    private static final String[] fullPlaceholders = new String[]{"{entity}", "{interval}", "{period}", "{nearby}", "{distance}"};
    private static final String[] periodPlaceholders = new String[]{"{max}", "{period}", "{reset}"};
    private static final String[] maxPlaceholders = new String[]{"{max}"};
    /**
     * Serves both as the half-size of the search box in getNearbyEntities and as the distance
     * limit for reusing the cached entity in findEntity.
     */
    private static final double RANGE = 4.25;

    /**
     * Static flags shared by every spawner. While hologramsEnabled is true, an unpaused spawner
     * shows no hologram. lazyMode moves scheduling to a tracker and makes canSpawn count nearby
     * mobs. mobsUnaware turns off AI awareness for mobs that are kept.
     */
    public static boolean hologramsEnabled = false;
    public static boolean lazyMode = false;
    public static boolean mobsUnaware = true;

    private final SpawnerCoordinate coordinate;
    private final int id;
    private final SpawnerWorld world;
    private final HashSet<SpawnerSetting> settings;
    private final Collection<MobEntry> entities;
    /**
     * Stays null until a chunk record takes this spawner; breakSpawner and handleUnloaded treat
     * null as not attached to any chunk.
     */
    public SpawnerChunk chunk;
    public boolean loaded = false;
    @Nullable
    public SpawnerTask tracker;
    @Nullable
    private Location cachedLocation;
    private boolean active = true;
    private CreatureSpawner creatureSpawner;
    /**
     * Mobs spawned in the current period; compared with the PERIOD_AMOUNT level and reset to 0
     * when the period elapses.
     */
    private int spawnCounter;
    private boolean paused = false;
    /**
     * Holds the time of the last markSaved rather than of a spawn; it is what getTimestamp reports
     * and what compareSaveOrder sorts on.
     */
    private long spawnTime = System.currentTimeMillis();
    private boolean dirty = false;
    /**
     * Start of the current limit period in milliseconds; elapsed whole seconds since then are
     * compared with getPeriodTime.
     */
    private long periodStart = System.currentTimeMillis();
    /**
     * Last drawn state, so updateHologram can skip a redraw when nothing in a non-updatable state
     * changed.
     */
    private HologramState lastHologramState;
    @Nullable
    private Entity cachedEntity;
    /**
     * Time cachedLocation was set; getCachedLocation drops the location once more than 60 seconds
     * have passed.
     */
    private long locationTime;

    /**
     * Constructor for a newly placed spawner: it takes a fresh id from the database, copies the
     * configured default settings and registers itself with the placing player.
     */
    public SpawnerImpl(
            @NotNull SpawnerWorld world,
            @NotNull Location location,
            @NotNull PlayerContext player,
            @NotNull MobEntry entityType,
            @NotNull Collection<MobEntry> entities,
            @NotNull Map<UpgradeType, UpgradeLevel> levels) {
        super(player.getUID());
        this.id = UpgradeableSpawners.getPlugin().getDatabase().takeId();
        this.world = world;
        this.coordinate = new SpawnerCoordinate(location, levels, entityType);
        this.settings = new HashSet<>(UpgradeableSpawners.getPlugin().getConfiguration().getList("default-settings"));
        this.entities = entities;
        // The caller's collection is kept and changed in place; the main type is added only when
        // absent, so it is never listed twice.
        if (!entities.contains(entityType)) {
            entities.add(entityType);
        }
        player.addSpawner(this);
        // A new spawner starts dirty, so the first save call writes it.
        this.dirty = true;
        // A timestamp of 0 makes compareSaveOrder place this spawner ahead of every spawner that
        // has already been saved.
        spawnTime = 0;
    }

    /**
     * Constructor for a spawner read from storage: it starts clean, with a zero counter and a
     * period starting now, unless setSpawnCounter and setPeriodStart are called afterwards.
     */
    public SpawnerImpl(
            SpawnerWorld world,
            int id,
            @NotNull SpawnerCoordinate coordinate,
            @NotNull HashSet<SpawnerSetting> settings,
            @Nullable JsonArray trusted,
            @NotNull Collection<MobEntry> entities) {
        super(parse(trusted));
        this.id = id;
        this.world = world;
        this.coordinate = coordinate;
        this.settings = settings;
        this.entities = entities;
    }

    /**
     * Read from the configuration on every call; checkPeriodElapsed compares it with elapsed
     * seconds, so callers treat it as a count of seconds.
     */
    public static long getPeriodTime() {
        return UpgradeableSpawners.getPlugin().getConfiguration().getTime("limit.period.time");
    }

    /**
     * A duplicate is ignored without marking the spawner dirty.
     */
    public final void addEntity(@NotNull MobEntry entityType) {
        if (entities.contains(entityType)) {
            return;
        }

        entities.add(entityType);
        this.dirty = true;
    }

    /**
     * Called once per spawned entity. In butcher mode the mob is killed or its configured drops
     * are placed, and it is removed. Otherwise the mob is tagged with this spawner's position.
     * Either way the counter advances, and false means this spawn filled the period and paused the
     * spawner.
     */
    public final boolean handleEntity(@Nullable Entity entity) {
        if (this.hasSetting(SpawnerSetting.BUTCHER)) {
            //kill
            Objects.requireNonNull(entity, "entity can't be null if butcher mode is enabled");

            // With no configured drops, the mob's health is set to zero. Otherwise each drop that
            // yields an item is spawned and the mob is simply removed.
            if (coordinate.mobEntry.drops == null) {
                ((Damageable) entity).setHealth(0);
            } else {
                Location location = coordinate.getLocation();
                coordinate.mobEntry.drops.forEach(drop -> {
                    ItemStack itemStack = drop.toItemStack();
                    if (itemStack == null) {
                        return;
                    }

                    // The location is cloned for each drop because add changes the Location in
                    // place; the offset puts the item centered over the block, one block up.
                    coordinate.getWorld().dropItem(location.clone().add(0.5, 1, 0.5), itemStack);
                });
            }

            entity.remove();
        } else {
            if (entity != null) {
                SpawnerConfig configuration = UpgradeableSpawners.getPlugin().getConfiguration();
                PersistentDataContainer container = entity.getPersistentDataContainer();
                // Uses the loaded block state, so load must have succeeded before spawns are
                // handled.
                Location location = this.creatureSpawner.getLocation();
                // The marker value 2 plus world UID and block x, y and z let a mob be traced back
                // to this spawner later.
                container.set(configuration.getNamespacedKey("uspawners"), PersistentDataType.INTEGER, 2);
                container.set(configuration.getNamespacedKey("world"), PersistentDataType.STRING, location.getWorld().getUID().toString());
                container.set(configuration.getNamespacedKey("x"), PersistentDataType.INTEGER, location.getBlockX());
                container.set(configuration.getNamespacedKey("y"), PersistentDataType.INTEGER, location.getBlockY());
                container.set(configuration.getNamespacedKey("z"), PersistentDataType.INTEGER, location.getBlockZ());

                if (mobsUnaware) {
                    Mob mob = (Mob) entity;
                    mob.setAware(false);
                }
            }
        }

        return this.advanceCounter(1);
    }

    /**
     * Increments the counter, then pauses when the cap is reached inside an unexpired period.
     * Example: cap 10, counter 9 becomes 10, so the period is full; if it has not elapsed, the
     * spawner pauses and false is returned. If it has elapsed, the counter resets to 0 and
     * spawning goes on.
     */
    private boolean advanceCounter(int amount) {
        this.spawnCounter++;

        if (this.isPeriodFull() && !this.checkPeriodElapsed()) {
            this.pause();
            return false;
        }

        return true;
    }

    @Override
    public final boolean checkManagementSetting(
            @NotNull Player player,
            @NotNull PlayerFlag managementSetting,
            boolean sendMessage) {
        // A setting flagged for region members lets anyone who may open the spawner's menu in that
        // region pass. Failing that, the trust list decides.
        if ((((ManagementSetting) managementSetting).regionMembers && AbstractRegionManager.get().canOpenObjectMenu(player, coordinate.getLocation(), Material.SPAWNER)) ||
                super.checkManagementSetting(player, managementSetting, sendMessage)) {
            return true;
        }

        return false;
    }

    /**
     * Has a side effect: a finished period is reset right here. Example: period 3600, started 3700
     * seconds ago, so the counter returns to 0, a new period starts now and true is returned.
     */
    private boolean checkPeriodElapsed() {
        if (TimeUtils.elapsedUnits(periodStart, "s") >= getPeriodTime()) {
            this.resetPeriod();
            return true;
        }

        return false;
    }

    /**
     * Order of checks: chunk pause (only when checkChunk, which needs chunk set), then the period
     * cap, then in lazy mode the crowding limit. A full period may spawn only if it has just
     * elapsed and been reset.
     */
    public final boolean canSpawn(boolean checkChunk) {
        if (checkChunk && chunk.isPaused()) {
            return false;
        }

        if (this.isPeriodFull()) {
            return this.checkPeriodElapsed();
        } else if (SpawnerImpl.lazyMode) {
            EntityType entityType = this.getEntityType();
            // Counts same-type mobs in a box 5 blocks out horizontally and 1 block vertically.
            // Example: NEARBY_ENTITIES level 6 allows spawning at 6 nearby but not at 7.
            return this.world.bukkitWorld.getNearbyEntities(
                    this.coordinate.getLocation(),
                    5, 1, 5,
                    entity -> {
                        if (entity.getType() == entityType) {
                            return true;
                        }

                        return false;
                    }).size() <= this.getLevel(UpgradeType.NEARBY_ENTITIES).getValue();
        }

        return true;
    }

    /**
     * Save order is ascending by spawnTime, which markSaved sets to the current time.
     */
    @Override
    public final int compareSaveOrder(@NotNull Saveable changeSaveable) {
        // New spawners carry a timestamp of 0 here, so they compare lower than any spawner saved
        // since load.
        return Long.compare(this.spawnTime, changeSaveable.getTimestamp());
    }

    public final int getSpawnCounter() {
        return spawnCounter;
    }

    /**
     * Uses the same 5 by 1 by 5 box and type filter as the lazy-mode check in canSpawn.
     */
    private int countNearbyEntities() {
        EntityType entityType = getEntityType();
        return this.world.bukkitWorld.getNearbyEntities(
                this.coordinate.getLocation(),
                5, 1, 5,
                entity -> {
                    return entity.getType() == entityType;
                }).size();
    }

    /**
     * Breaks this spawner and deletes its data.
     *
     * @param player   player who broke it, null for an admin removal
     * @param dropItem give the spawner item to the player
     */
    public final void breakSpawner(@Nullable Player player, boolean removeBlock, boolean dropItem) {
        SpawnerPlayer farmPlayer;
        SpawnerBreakEvent.Reason reason;
        if (player == null) {
            farmPlayer = null;
            reason = SpawnerBreakEvent.Reason.ADMIN;
        } else {
            farmPlayer = UpgradeableSpawners.getPlugin().getDatabase().getCachedPlayer(player.getUniqueId());
            reason = SpawnerBreakEvent.Reason.PLAYER;
        }

        // When the event call reports true, the method ends before any state is touched.
        if (UpdateChecker.callEvent(new SpawnerBreakEvent(farmPlayer, this, reason))) return;
        // Read before detaching, so the item handling below depends on whether the block state had
        // been loaded.
        boolean wasLoaded = this.loaded;

        // Detaches from chunk and tracker and drops the block state, the same steps as
        // handleUnloaded.
        if (this.chunk != null) {
            this.chunk.removeSpawner(this.coordinate);
            this.removeFromTracker();
            this.creatureSpawner = null;
        }

        // Cleared before the delete, so a later save call does not write the spawner back through
        // addSpawner.
        this.dirty = false;
        UpgradeableSpawners.getPlugin().getDatabase().deleteSpawner(this.world.getName(), this.id, this.getOwner());
        this.active = false;

        if (player != null && wasLoaded) {
            Location location = this.coordinate.getLocation();
            Block block = location.getBlock();
            // If the block is no longer a spawner, the method ends here, before the hologram step
            // below.
            if (block.getType() != Material.SPAWNER) return;

            if (this.creatureSpawner != null) {
                this.creatureSpawner.getPersistentDataContainer().remove(UpgradeableSpawners.getPlugin().getConfiguration().getNamespacedKey("uspawners"));
            }

            if (dropItem) {
                // The item carries the entities, levels, counter and period start, so the
                // spawner's progress goes with it when it is placed again.
                ItemStack itemStack = SpawnerUtils.createSpawnerItem(
                        player.getUniqueId().toString(),
                        SpawnerPluginCore.getInstance().getUserRegistry().getPlayerName(player.getUniqueId()),
                        this.getEntityType(), this.entities, this.coordinate.getLevelMap(), this.spawnCounter, this.periodStart
                );

                ItemUtils.giveItems(player.getInventory(), itemStack, 1);
                player.getWorld().playSound(player.getLocation(), Sound.BLOCK_ANVIL_DESTROY, 1, 1);
            }
        }

        // Holograms are keyed by the spawner id as a string, the same key used by updateHologram
        // and resume.
        HologramIntegration integration = SpawnerPluginCore.getInstance().getHologramManager();
        if (integration != null) {
            integration.removeHologram(String.valueOf(this.id));
        }
    }

    /**
     * Returns null rather than an empty array when there are no entries; each entry is saved as
     * its entity type name.
     */
    @Nullable
    public final JsonArray getEntitiesJson() {
        if (this.entities.isEmpty()) {
            return null;
        }

        JsonArray jsonArray = new JsonArray();
        for (MobEntry entityType : this.entities) {
            jsonArray.add(entityType.entityType.toString());
        }

        return jsonArray;
    }

    private boolean isActive() {
        return this.active;
    }

    @Nullable
    public final SpawnerChunk getChunk() {
        return this.chunk;
    }

    @NotNull
    public final SpawnerCoordinate getSpawnerCoordinate() {
        return this.coordinate;
    }

    /**
     * Caps one spawn wave at the SPAWN_AMOUNT level and at what is left of the period cap. For
     * example, amount 3, cap 10 and counter 8 give 2; a period amount of 0 is no cap, as in
     * isPeriodFull. It returns 0 when this very call finds the period elapsed, even though the
     * counter was just reset.
     */
    public final int getRemainingSpawns() {
        int amount = this.getLevel(UpgradeType.SPAWN_AMOUNT).getValue();
        int left = this.getPeriodAmount() == 0 ? amount : this.getPeriodAmount() - this.spawnCounter;

        return Math.min(amount, checkPeriodElapsed() ? 0 : left);
    }

    @NotNull
    public final EntityType getEntityType() {
        return this.coordinate.mobEntry.entityType;
    }

    public final int getId() {
        return this.id;
    }

    @Override
    public final long getTimestamp() {
        return this.spawnTime;
    }

    /**
     * Expires lazily on read. Example: set at time t and read 61 seconds later, the cache is
     * cleared and null is returned.
     */
    @Nullable
    public final Location getCachedLocation() {
        if (this.cachedLocation != null && TimeUtils.elapsedUnits(this.locationTime, "s") > 60) {
            this.cachedLocation = null;
        }

        return this.cachedLocation;
    }

    public final void setCachedLocation(@Nullable Location loc) {
        this.cachedLocation = loc;
        this.locationTime = System.currentTimeMillis();
    }

    @NotNull
    public final UpgradeLevel getLevel(@NotNull UpgradeType levelType) {
        return this.coordinate.getLevel(levelType);
    }

    public final Collection<UpgradeLevel> getLevels() {
        return this.coordinate.getLevelMap().values();
    }

    public final long getPeriodStart() {
        return this.periodStart;
    }

    public final void setPeriodStart(long periodStart) {
        this.periodStart = periodStart;
    }

    public final int getPeriodAmount() {
        return this.getLevel(UpgradeType.PERIOD_AMOUNT).getValue();
    }

    @NotNull
    private Collection<Entity> getNearbyEntities(double range, Predicate<Entity> consumer) {
        return this.world.bukkitWorld.getNearbyEntities(this.coordinate.getLocation(), SpawnerImpl.RANGE, SpawnerImpl.RANGE, SpawnerImpl.RANGE, consumer);
    }

    public final Collection<MobEntry> getEntities() {
        return this.entities;
    }

    /**
     * Gives the period length minus elapsed seconds, which becomes negative once the period has
     * overrun; it is 0 when no chunk is attached.
     */
    private long getElapsedPeriod() {
        return this.chunk != null ? getPeriodTime() - TimeUtils.elapsedUnits(this.periodStart, "s") : 0;
    }

    /**
     * Calls checkPeriodElapsed, so reading this can reset the counter and start a new period.
     */
    private int getRemainingPeriodSpawns() {
        int res = this.getPeriodAmount() - this.spawnCounter;
        return this.checkPeriodElapsed() ? 0 : res;
    }

    /**
     * Shows the seconds left in the period. Example: period 3600 with 3000 elapsed shows 600. With
     * 4000 elapsed, or with no chunk, the value is not positive, so half the configured period
     * (1800) is shown instead.
     */
    public final String getFormattedTime() {
        long time = this.chunk != null ? getPeriodTime() - TimeUtils.elapsedUnits(this.periodStart, "s") : 0;
        if (time <= 0)
            time = UpgradeableSpawners.getPlugin().getConfiguration().getTime("limit.period.time") / 2;

        return TimeUtils.formatDuration(time, 2, false);
    }

    @NotNull
    public final Set<SpawnerSetting> getSettings() {
        return this.settings;
    }

    @Nullable
    public final CreatureSpawner getCreatureSpawner() {
        return this.creatureSpawner;
    }

    /**
     * Reuses the cached entity while it is alive, within RANGE and matches. Otherwise it searches
     * the RANGE box for this spawner's type and caches the first hit. Distance is Euclidean over
     * block coordinates: offset (3,2,2) gives about 4.12 and is reused, while (3,3,2) gives about
     * 4.69 and forces a search.
     */
    @Nullable
    private Entity findEntity(Predicate<Entity> predicate) {
        if (this.cachedEntity != null && !this.cachedEntity.isDead()) {
            Location location = this.cachedEntity.getLocation();
            double distance = Math.sqrt(NumberConversions.square(this.coordinate.x - location.getBlockX())
                    + NumberConversions.square(this.coordinate.y - location.getBlockY())
                    + NumberConversions.square(this.coordinate.z - location.getBlockZ()));
            if (!(distance > RANGE) && predicate.test(this.cachedEntity)) {
                if (predicate.test(this.cachedEntity)) {
                    return this.cachedEntity;
                }

                this.cachedEntity = null;
                return null;
            }
        }

        Predicate<Entity> finalPredicate = entity -> {
            if (entity.getType() != this.coordinate.mobEntry.entityType) {
                return false;
            }
            return predicate.test(entity);
        };
        Collection<Entity> entities = this.getNearbyEntities(RANGE,
                finalPredicate);

        this.cachedEntity = entities.isEmpty() ? null : entities.iterator().next();
        return this.cachedEntity;
    }

    /**
     * Key made of the world name plus "_spawners".
     */
    public final String getSpawnersKey() {
        return this.coordinate.getWorld().getName() + "_spawners";
    }

    private void giveSpawnerItem(@NotNull Player player) {
        ItemStack itemStack = SpawnerUtils.createSpawnerItem(player.getUniqueId().toString(),
                SpawnerPluginCore.getInstance().getUserRegistry().getPlayerName(player.getUniqueId()),
                this.getEntityType(), this.entities, this.coordinate.getLevelMap(), this.spawnCounter, this.periodStart);
        ItemUtils.giveItems(player.getInventory(), itemStack, 1);
    }

    @Override
    public final boolean needsSave() {
        return this.dirty;
    }

    public final boolean hasSetting(SpawnerSetting setting) {
        return this.settings.contains(setting);
    }

    /**
     * Returns false when the block is no longer a spawner, and breaks the record after 20 ticks
     * with no block removal and no item. An offline owner gives a null player and therefore an
     * admin break. Otherwise it captures the block state, writes type and every level, saves them
     * in one update, starts tracking and draws the hologram.
     */
    public final boolean load() {
        Location location = this.coordinate.getLocation();
        Block block = location.getBlock();
        if (block.getType() != Material.SPAWNER) {
            Bukkit.getScheduler().runTaskLater(UpgradeableSpawners.getPlugin(), () -> {
                SpawnerPluginCore.getInstance().warn("Spawner " + this.toString() + " is loaded, but does not exist in the world. Deleting affected data.");
                this.breakSpawner(Bukkit.getPlayer(this.getOwner()), false, false);
            }, 20);

            return false;
        }

        // getState returns a snapshot, so the setters below take effect only once updateSpawner
        // calls update.
        this.creatureSpawner = (CreatureSpawner) block.getState();
        if (this.creatureSpawner != null) {
            this.creatureSpawner.setSpawnedType(this.getEntityType());
            for (UpgradeLevel on : this.getLevels()) {
                // update is false here so all levels are written in the single updateSpawner call
                // that follows.
                this.setLevel(on, false);
            }

            this.updateSpawner(this.creatureSpawner);
            this.scheduleTracking();
        }
        this.updateHologram(false);

        return true;
    }

    public final boolean isChunkLoaded() {
        return this.coordinate.world.isChunkLoaded(this.coordinate.getChunkX(), this.coordinate.getChunkZ());
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    public final boolean isPaused() {
        return this.paused;
    }

    /**
     * Registers only in lazy mode and only when no tracker is held yet, so a spawner is not
     * tracked twice.
     */
    private void scheduleTracking() {
        if (!lazyMode || this.tracker != null) return;

        UpgradeableSpawners.getPlugin().spawnTaskManager.track(this);
    }

    /**
     * Creates and registers the chunk record the first time a spawner lands in that chunk.
     */
    public final void addToChunk() {
        final int chunkX = this.coordinate.getChunkX();
        final int chunkZ = this.coordinate.getChunkZ();
        SpawnerChunk spawnerChunk = this.world.getChunk(chunkX, chunkZ);
        if (spawnerChunk == null) {
            spawnerChunk = new SpawnerChunk(this.world, chunkX, chunkZ);
            this.world.addChunk(spawnerChunk);
        }

        spawnerChunk.addSpawner(this);
    }

    /**
     * Pauses spawning.
     */
    public final void pause() {
        // The state change runs only once, but the hologram is refreshed on every call, so
        // repeated pauses still update the countdown.
        if (!this.paused) {
            if (SpawnerImpl.lazyMode) {
                this.removeFromTracker();
            } else {
                // Outside lazy mode the pause is a 68400-tick delay written to the block at once.
                this.setDelay(68400, true);
            }

            this.paused = true;
        }

        this.updateHologram(false);
    }

    public final void removeFromTracker() {
        if (this.tracker == null) return;
        this.tracker.removeSpawner(this);
    }

    /**
     * A cap of 0 means unlimited. Example: cap 10 with counter 10 is full; cap 0 is never full.
     */
    public final boolean isPeriodFull() {
        return this.getPeriodAmount() != 0 && this.spawnCounter >= this.getPeriodAmount();
    }

    private void resetPeriod() {
        this.spawnCounter = 0;
        this.periodStart = System.currentTimeMillis();
    }

    public final void resume() {
        // The period is checked first so an expired period is reset before canSpawn decides. The
        // chunk pause is not consulted here. While hologramsEnabled is set, the hologram of a
        // resumed spawner is removed rather than redrawn, which matches updateHologram drawing
        // nothing for an unpaused spawner in that mode.
        checkPeriodElapsed();

        if (!this.paused) {
            return;
        }

        // canSpawn(false) skips the chunk check; a period still full and not elapsed keeps the
        // spawner paused, and only its hologram is refreshed.
        if (this.canSpawn(false)) {
            if (SpawnerImpl.lazyMode) {
                scheduleTracking();
            } else {
                // Restores the interval from the SPAWN_INTERVAL level and writes it to the block
                // right away.
                this.setDelay(this.getLevel(UpgradeType.SPAWN_INTERVAL).getValue(), true);
            }
            this.paused = false;
        }

        if (hologramsEnabled && !this.paused) {
            HologramIntegration integration = SpawnerPluginCore.getInstance().getHologramManager();
            if (integration != null) {
                integration.removeHologram(String.valueOf(this.id));
            }

            return;
        }

        this.updateHologram(false);
    }

    @Override
    public final void forceSave() {
        // Writes through the database whether or not anything changed; save calls this only while
        // dirty.
        UpgradeableSpawners.getPlugin().getDatabase().addSpawner(this);
    }

    @Override
    public final boolean save() {
        if (dirty) {
            forceSave();
            return true;
        }

        return false;
    }

    /**
     * Neither marks the spawner dirty nor pauses it, even when the new value reaches the cap.
     */
    public final void setSpawnCounter(int entities) {
        this.spawnCounter = entities;
    }

    @Override
    public final void markSaved() {
        // The save time becomes the ordering key for compareSaveOrder, and the dirty flag is
        // cleared.
        this.spawnTime = System.currentTimeMillis();
        this.dirty = false;
    }

    /**
     * Needs a loaded block state. It writes the new type to the block, records it on the
     * coordinate, marks dirty and forces a hologram redraw so the new mob name shows.
     */
    public final void setEntityType(@NotNull MobEntry entityType, boolean update) throws NullPointerException {
        this.creatureSpawner.setSpawnedType(entityType.entityType);
        this.coordinate.mobEntry = entityType;
        this.dirty = true;

        this.updateSpawner(this.creatureSpawner);

        this.updateHologram(true);
    }

    /**
     * Stores the level on the coordinate, then writes it into the block state without an update;
     * callers such as load and refresh run updateSpawner once afterwards. It does not mark the
     * spawner dirty. Any type not handled below throws.
     */
    public final void setLevel(@NotNull UpgradeLevel level, boolean update) throws NullPointerException {
        this.coordinate.getLevelMap().put(level.getType(), level);
        switch (level.getType()) {
            case SPAWN_INTERVAL:
                // While paused the interval is only stored, so the pause delay stays in place
                // until resume.
                if (!this.paused) {
                    if (SpawnerImpl.lazyMode) {
                        this.setDelay(68400, false);
                        // A tracker already running at this interval is kept; otherwise the
                        // spawner leaves its tracker and is tracked again.
                        if (this.tracker != null && this.tracker.interval == level.getValue()) {
                            break;
                        }

                        this.removeFromTracker();
                        this.scheduleTracking();
                        break;
                    }

                    this.setDelay(level.getValue(), false);
                    break;
                } else break;

            case PLAYER_RANGE:
                this.setPlayerRange(level.getValue(), false);
                return;

            case NEARBY_ENTITIES:
                this.setMaxNearby(level.getValue(), false);
                return;

            case SPAWN_AMOUNT:
                // The block always spawns one at a time; the size of a wave comes from
                // getRemainingSpawns when spawnEntities runs.
                this.resetSpawnCount(false);
                return;

            case PERIOD_AMOUNT:
                // Raising the cap can end a pause. Example: cap raised from 10 to 20 with counter
                // 10, so the period is no longer full, canResume passes and resume runs.
                if (canResume()) {
                    this.resume();
                }
                break;

            default:
                throw new IllegalArgumentException("Invalid level type: " + level.getType());
        }
    }

    private void setMaxNearby(int max, boolean update) throws NullPointerException {
        this.creatureSpawner.setMaxNearbyEntities(max);
        if (!update) {
            return;
        }

        this.updateSpawner(this.creatureSpawner);
    }

    private void setPlayerRange(int range, boolean update) throws NullPointerException {
        this.creatureSpawner.setRequiredPlayerRange(range);
        if (!update) {
            return;
        }

        this.updateSpawner(this.creatureSpawner);
    }

    @Override
    public final void markDirty() {
        this.dirty = true;
    }

    private void resetSpawnCount(boolean update) throws NullPointerException {
        this.creatureSpawner.setSpawnCount(1);
        if (!update) {
            return;
        }

        this.updateSpawner(this.creatureSpawner);
    }

    private void setSpawnCount(int amount, boolean update) throws NullPointerException {
        this.creatureSpawner.setSpawnCount(amount);
        if (!update) {
            return;
        }

        this.updateSpawner(this.creatureSpawner);
    }

    /**
     * Writes the current delay, brings both bounds down to 1, then sets max before min so min
     * never exceeds max. Example: interval 400 gives min 400 and max 600, and interval 401 gives
     * max 601 because the cast truncates 601.5.
     */
    private void setDelay(int interval, boolean update) throws NullPointerException {
        this.creatureSpawner.setDelay(interval);
        this.creatureSpawner.setMinSpawnDelay(this.creatureSpawner.getMaxSpawnDelay());
        try {
            this.creatureSpawner.setMaxSpawnDelay(1);
            this.creatureSpawner.setMinSpawnDelay(1);
        } catch (IllegalArgumentException ignored) {
            // if max is lower than min
            this.creatureSpawner.setMinSpawnDelay(1);
            this.creatureSpawner.setMaxSpawnDelay(1);
        }

        this.creatureSpawner.setMaxSpawnDelay((int) (interval * 1.5)); // for randomness
        this.creatureSpawner.setMinSpawnDelay(interval);
        if (!update) {
            return;
        }

        this.updateSpawner(this.creatureSpawner);
    }

    /**
     * Unlike resume, this also takes the chunk pause into account, so a paused chunk keeps its
     * spawners paused.
     */
    private boolean canResume() {
        if (!this.paused) {
            return false;
        }

        // a paused spawner may resume once it is able to spawn again
        return this.canSpawn(true);
    }

    public final void spawnEntities() {
        try {
            // The wave size is getRemainingSpawns, which can reset an expired period as it is
            // computed; reflection failures are logged and no mobs spawn.
            UpgradeableSpawners.getPlugin().getEntityHandler().spawnEntities(this, this.getRemainingSpawns(), null);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
            SpawnerPluginCore.getInstance().error("Failed to spawn entities.", ex);
        }
    }

    @NotNull
    @Override
    public final String toString() {
        if (this.coordinate != null) {
            return "Spawner{" +
                    "id=" + this.id +
                    ",coordinate=" + this.coordinate.toString() +
                    "}";
        }
        return super.toString();
    }

    public final boolean toggleSetting(@NotNull SpawnerSetting setting) {
        // Returns the new state: true when the setting was just added, false when it was removed;
        // either way the spawner is marked dirty.
        boolean switchedOn = true;
        if (this.hasSetting(setting)) {
            this.settings.remove(setting);
            switchedOn = false;
        } else {
            this.settings.add(setting);
        }

        this.dirty = true;
        return switchedOn;
    }

    /**
     * Detaches without deleting anything; the loaded flag is left as it is.
     */
    public final void handleUnloaded() {
        if (this.chunk == null) {
            return;
        }

        this.chunk.removeSpawner(this.coordinate);
        this.removeFromTracker();
        this.creatureSpawner = null;
    }

    public final void updateSpawner(@NotNull CreatureSpawner spawner) {
        // The owner is stamped onto the block state before update(true, false) forces the write
        // without applying physics.
        SpawnerUtils.setOwner(spawner, this.getOwner());
        spawner.update(true, false);
    }

    /**
     * Re-applies type and every level to an already captured block state, the same steps as load
     * without its block check.
     */
    private void refresh() {
        if (this.creatureSpawner == null) {
            return;
        }

        this.creatureSpawner.setSpawnedType(this.getEntityType());
        for (UpgradeLevel level : this.getLevels()) {
            this.setLevel(level, false);
        }

        this.updateSpawner(this.creatureSpawner);
        this.scheduleTracking();
    }

    /**
     * Chooses the state: paused with a full period is PAUSED_PERIOD, paused otherwise is
     * PAUSED_CHUNK, unpaused is NORMAL unless hologramsEnabled, which draws nothing. Paused states
     * are updatable, so their countdown is redrawn each call, while NORMAL is redrawn only on a
     * state change or when forced.
     */
    public final void updateHologram(boolean force) {
        HologramIntegration integration = SpawnerPluginCore.getInstance().getHologramManager();
        if (integration == null) return;

        HologramState state;
        if (this.paused) {
            if (this.isPeriodFull()) {
                state = HologramState.PAUSED_PERIOD;
            } else {
                state = HologramState.PAUSED_CHUNK;
            }
        } else if (SpawnerImpl.hologramsEnabled) {
            return;
        } else {
            state = HologramState.NORMAL;
        }

        if (!force && this.lastHologramState != null && this.lastHologramState == state && !this.lastHologramState.updatable) {
            return;
        }

        if (!this.chunk.isChunkLoaded()) return;

        String[] placeholders;
        String[] values;
        List<String> lines = new ArrayList<>();
        List<String> configLines;
        switch (state) {
            case NORMAL:
                placeholders = fullPlaceholders;
                values = new String[]{
                        this.coordinate.mobEntry.getName(),
                        this.getLevel(UpgradeType.SPAWN_INTERVAL).getFormattedValue(),
                        this.getLevel(UpgradeType.PERIOD_AMOUNT).getFormattedValue(),
                        this.getLevel(UpgradeType.NEARBY_ENTITIES).getFormattedValue(),
                        this.getLevel(UpgradeType.PLAYER_RANGE).getFormattedValue(),
                };

                configLines = SpawnerPluginCore.getInstance().messages.getLines("normal");
                break;
            case PAUSED_CHUNK:
                placeholders = maxPlaceholders;
                // The chunk-pause hologram shows the configured area maximum, not a value taken
                // from this spawner.
                values = new String[]{String.valueOf(UpgradeableSpawners.getPlugin().getConfiguration().getInt("limit.area.max-entities"))};

                configLines = SpawnerPluginCore.getInstance().messages.getLines("paused.chunk");
                break;
            case PAUSED_PERIOD:
                placeholders = periodPlaceholders;
                values = new String[]{
                        String.valueOf(this.getPeriodAmount()),
                        TimeUtils.formatSeconds(SpawnerImpl.getPeriodTime()),
                        this.getFormattedTime()
                };

                configLines = SpawnerPluginCore.getInstance().messages.getLines("paused.period");
                break;
            default:
                return;
        }

        for (String line : configLines) {
            // Each configured line has its placeholders replaced by position with the matching
            // values.
            lines.add(StringUtils.replaceEach(line, placeholders, values));
        }

        ItemStack item = this.coordinate.mobEntry.getIcon();

        // The hologram is centered over the block and lifted 1.3 plus the height the integration
        // computes for these lines and icon.
        integration.updateHologram(String.valueOf(this.id), this.coordinate.getLocation().add(0.5, (1.3 + integration.calculateHeight(lines, item)), 0.5), lines, item);
        this.lastHologramState = state;
    }

    @Override
    @NotNull
    public final Coordinate getCoordinate() {
        return this.coordinate;
    }

    /**
     * updatable marks states whose hologram is redrawn even when the state has not changed.
     */
    public enum HologramState {
        PAUSED_PERIOD("paused.period", true),
        PAUSED_CHUNK("paused.chunk", true),
        NORMAL("normal", false);

        public final boolean updatable;
        private String langKey;

        HologramState(String lang, boolean upd) {
            this.updatable = upd;
        }
    }
}
