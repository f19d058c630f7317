/*
 * Handles spawner blocks being broken, placed and clicked, and turns vanilla spawners into
 * plugin-managed ones. Placement reads the plugin data stored on the item, checks world,
 * ownership, per-player and per-chunk limits, and fires a SpawnerPlaceEvent. It then builds the
 * spawner a few ticks later so other handlers can still cancel the placement first. Breaking is
 * split between a LOW handler that checks permission and a MONITOR handler that removes the
 * spawner and handles item drops. The public static convertSpawner is shared by the claim-on-place
 * and claim-on-click paths and by any outside caller.
 */
package me.selsarel.upgradeablespawners.listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.api.events.SpawnerPlaceEvent;
import me.selsarel.upgradeablespawners.api.role.ManagementSetting;
import me.selsarel.upgradeablespawners.util.UpdateChecker;
import me.selsarel.upgradeablespawners.util.ItemUtils;
import me.selsarel.upgradeablespawners.util.PlayerUtils;
import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.menu.upgrade.SpawnerUpgradeMenu;
import me.selsarel.upgradeablespawners.integration.managers.RegionProvidersImpl;
import me.selsarel.upgradeablespawners.database.SpawnerDatabase;
import me.selsarel.upgradeablespawners.database.model.chunk.SpawnerChunk;
import me.selsarel.upgradeablespawners.database.model.player.PlayerContext;
import me.selsarel.upgradeablespawners.spawner.SpawnerImpl;
import me.selsarel.upgradeablespawners.database.model.spawner.SpawnerWorld;
import me.selsarel.upgradeablespawners.data.MobEntry;
import me.selsarel.upgradeablespawners.data.UpgradeLevel;
import me.selsarel.upgradeablespawners.data.UpgradeType;
import me.selsarel.upgradeablespawners.spawnerdata.SpawnerUtils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

public final class SpawnerListener extends BaseModule implements Listener {

    /**
     * Reads the configuration on each call rather than caching, so a changed
     * "spawner.silktouch.enabled" value takes effect on the next event.
     */
    private static boolean isSilkTouchEnabled() {
        return UpgradeableSpawners.getPlugin().getConfiguration().getBoolean("spawner.silktouch.enabled");
    }

    /**
     * If the spawner reports it cannot spawn, pause() runs one tick later on the main thread
     * instead of during the current event.
     */
    private static void scheduleRefresh(SpawnerImpl spawner) {
        if (!spawner.canSpawn(true)) {
            Bukkit.getScheduler().runTaskLater(UpgradeableSpawners.getPlugin(), spawner::pause, 1);
        }
    }

    /**
     * Returns the plugin spawner for the block, creating one from a vanilla spawner when needed.
     * Returns null if the block is not a spawner, the player is not trusted in the region, the
     * player is at the limit, the place event is cancelled, or the block already carries the
     * "uspawners" marker without a stored spawner. With check false, the trust and limit checks
     * are skipped, so the player may be offline (null).
     */
    @Nullable
    public static SpawnerImpl convertSpawner(Cancellable e, PlayerContext spawnerPlayer, SpawnerWorld world, Block block, boolean check) {
        if (block.getType() != Material.SPAWNER) return null;
        Location location = block.getLocation();

        @Nullable Player player = spawnerPlayer.getPlayer();

        if (check) {
            Objects.requireNonNull(player, "Player cant be null");

            if (!RegionProvidersImpl.get().isTrusted(spawnerPlayer.getUID(), location, true, true)) {
                SpawnerPluginCore.getInstance().messages.sendError(spawnerPlayer, "spawner.convert.untrusted");
                return null;
            }

            // Example: if permissions give a limit of 5 and the player already owns 5, 5 >= 5
            // refuses the claim unless "spawner.vanilla.claim.ignore-max" is true.
            if (!UpgradeableSpawners.getPlugin().getConfiguration().getBoolean("spawner.vanilla.claim.ignore-max")) {
                int max = PlayerUtils.getPermissionLimit(player, "uspawners.spawners");

                if (spawnerPlayer.getSpawnerCount() >= max) {
                    SpawnerPluginCore.getInstance().messages.sendError(player, "creation.max", "{max}", String.valueOf(max));
                    return null;
                }
            }
        }

        SpawnerImpl spawner;

        if ((spawner = UpgradeableSpawners.getPlugin().getDatabase().getSpawnerAt(block)) == null) {
            CreatureSpawner spawnerBlock = (CreatureSpawner) block.getState();

            // only vanilla spawners without plugin data get converted
            if (!spawnerBlock.getPersistentDataContainer().has(UpgradeableSpawners.getPlugin().getConfiguration().getNamespacedKey("uspawners"), PersistentDataType.INTEGER)) {
                // The levels map is a new HashMap copy of the configured current levels, so
                // upgrades on this spawner do not write into the shared configuration map; the
                // bought-spawner list starts empty.
                SpawnerImpl converted = new SpawnerImpl(world, location, spawnerPlayer, UpgradeableSpawners.getPlugin().getConfiguration().getEntity(spawnerBlock.getSpawnedType(), false), new ArrayList<>(), new HashMap<>(UpgradeableSpawners.getPlugin().getConfiguration().getCurrentLevels()));

                // A cancelled SpawnerPlaceEvent cancels the Bukkit event that triggered the
                // conversion, which is either the place or the interact event passed in as e.
                if (UpdateChecker.callEvent(new SpawnerPlaceEvent(spawnerPlayer, converted))) {
                    e.setCancelled(true);
                    return null;
                }

                // The same sequence (addToChunk, load, forceSave, refresh) is used for placed
                // spawners in onBlockPlace.
                converted.addToChunk();
                converted.load();
                converted.forceSave();
                scheduleRefresh(converted);
                spawner = converted;
            }
        } else {
            // A spawner already in the database only changes owner; this is the path used when
            // onPlayerInteract finds a spawner owned by the default player.
            spawner.setOwner(spawnerPlayer.getUID());
        }

        if (player != null) {
            SpawnerPluginCore.getInstance().messages.sendInfo(player, "spawner.convert.success");
        }

        return spawner;
    }

    /**
     * Runs early, at LOW, so a player without the DELETE setting has the break cancelled before
     * MONITOR sees it, because ignoreCancelled skips cancelled events. Vanilla drops and
     * experience are turned off for managed spawners.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    private void onBlockBreak(BlockBreakEvent e) {
        SpawnerImpl spawner;

        if ((spawner = SpawnerLoader.getSpawnerAt(e.getBlock())) == null) {
            return;
        }

        final Player player = e.getPlayer();

        if (!spawner.checkManagementSetting(player, ManagementSetting.DELETE, false)) {
            e.setCancelled(true);
            messages.sendError(player, "no-access.delete", "{owner}", spawner.getOwnerName());
            return;
        }

        e.setDropItems(false);
        e.setExpToDrop(0);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onBlockBreakMonitor(BlockBreakEvent e) {
        final Block block;

        if ((block = e.getBlock()).getType() != Material.SPAWNER) {
            return;
        }

        SpawnerImpl spawner;

        if ((spawner = SpawnerLoader.getSpawnerAt(block.getLocation())) != null) {
            Player player = e.getPlayer();

            // The drop flag comes from the silk-touch check when silk touch is enabled; otherwise
            // it comes from the "uspawners.drop-item" permission. hasSilkTouch is called without
            // messages here, because the left-click handler already sent them.
            spawner.breakSpawner(e.getPlayer(), false, isSilkTouchEnabled() ? hasSilkTouch(player, false) : player.hasPermission("uspawners.drop-item"));

            // A cancelled SpawnerBreakEvent keeps the spawner stored, so its block stays too.
            if (SpawnerLoader.getSpawnerAt(block.getLocation()) == spawner) {
                e.setCancelled(true);
                return;
            }

            e.setDropItems(false);
            e.setExpToDrop(0);

            messages.sendInfo(e.getPlayer(), "spawner.deleted");
            return;
        }

        // This branch handles spawners the plugin does not manage. It only gives an item when both
        // silk-touch settings are on and the player passes the silk-touch check, and it warns the
        // player if they fail.
        if (isSilkTouchEnabled() && UpgradeableSpawners.getPlugin().getConfiguration().getBoolean("spawner.silktouch.vanilla")) {
            final Player player = e.getPlayer();

            if (hasSilkTouch(player, true)) {
                final PlayerInventory inventory = player.getInventory();
                final CreatureSpawner cs = (CreatureSpawner) e.getBlock().getState();
                // The item is given on top of the normal break; block drops are not changed here.
                final ItemStack spawnerItem = createSpawnerItem(cs);

                ItemUtils.giveItems(inventory, spawnerItem, 1);
            }
        }
    }

    /**
     * Runs at HIGHEST so lower-priority handlers have already had a chance to cancel. An item
     * without the integer "uspawners" key counts as a vanilla spawner.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    private void onBlockPlace(BlockPlaceEvent e) {
        final Block block;

        if ((block = e.getBlockPlaced()).getType() != Material.SPAWNER) {
            return;
        }

        ItemMeta itemMeta;

        if ((itemMeta = e.getItemInHand().getItemMeta()) == null) {
            return;
        }

        if (!itemMeta.getPersistentDataContainer().has(UpgradeableSpawners.getPlugin().getConfiguration().getNamespacedKey("uspawners"), PersistentDataType.INTEGER)) {
            final boolean convert;

            // Vanilla placement is refused only when claiming is off, vanilla placing is off and
            // the player lacks the bypass permission. If any one of these allows it, the block is
            // placed.
            if (!(convert = UpgradeableSpawners.getPlugin().getConfiguration().getBoolean("spawner.vanilla.claim.enabled")) && !UpgradeableSpawners.getPlugin().getConfiguration().getBoolean("spawner.vanilla.placing") && !e.getPlayer().hasPermission("uspawners.bypass.vanilla.place")) {
                messages.sendInfo(e.getPlayer(), "no-access.vanilla.place");
                e.setCancelled(true);
                return;
            }

            final SpawnerWorld world;

            if (convert) {
                if ((world = SpawnerLoader.getWorldData(block.getWorld())) != null) {
                    // Conversion waits 4 ticks so the placed block exists in the world. The block
                    // is looked up again by coordinates because the chunk may have been unloaded
                    // in that time.
                    Bukkit.getScheduler().runTaskLater(UpgradeableSpawners.getPlugin(), () -> {
                        if (e.isCancelled()) return;
                        // Chunk coordinates come from a right shift by 4 (floor division by 16): x
                        // = 37 gives 2, x = -1 gives -1.
                        if (!world.getWorld().isChunkLoaded(block.getX() >> 4, block.getZ() >> 4))
                            return; // chunk has been unloaded in the meantime

                        convertSpawner(e, SpawnerLoader.getPlayer(e.getPlayer()), world, world.getWorld().getBlockAt(block.getX(), block.getY(), block.getZ()), true);
                    }, 4L);
                }
            }

            return;
        }

        final SpawnerWorld world;

        if ((world = SpawnerLoader.getWorldData(block.getWorld())) == null || !UpgradeableSpawners.getPlugin().getConfiguration().isWorldEnabled(world.getWorld())) {
            e.setCancelled(true);
            messages.sendError(e.getPlayer(), "creation.world", "{world}", block.getWorld().getName());
            return;
        }

        final Player player = e.getPlayer();
        UUID uuid = player.getUniqueId();

        if (UpgradeableSpawners.getPlugin().getConfiguration().getBoolean("spawner.only-owner")) {
            final UUID owner;

            // The owner UUID is read from the item's "o" string key. Players with
            // "uspawners.bypass.ownership" may place items owned by someone else.
            if (!(owner = UUID.fromString(itemMeta.getPersistentDataContainer().get(UpgradeableSpawners.getPlugin().getConfiguration().getNamespacedKey("o"), PersistentDataType.STRING))).equals(uuid) && !player.hasPermission("uspawners.bypass.ownership")) {
                e.setCancelled(true);
                messages.sendError(player, "creation.owner", "{owner}", SpawnerPluginCore.getInstance().getUserRegistry().getPlayerName(owner));

                return;
            }
        }

        final PlayerContext spawnerPlayer = SpawnerLoader.getPlayer(player);

        final int max = PlayerUtils.getPermissionLimit(e.getPlayer(), "uspawners.spawners");

        if (spawnerPlayer.getSpawnerCount() >= max) {
            e.setCancelled(true);
            messages.sendError(player, "creation.max", "{max}", String.valueOf(max));

            return;
        }

        final Location location = block.getLocation();

        int maxPerChunk;

        // A limit of 0 or less turns the per-chunk check off. A chunk with no stored spawner data
        // counts as empty. Example: max-per-chunk 3 and a chunk holding 3 spawners gives 3 >= 3,
        // so the placement is cancelled.
        if ((maxPerChunk = UpgradeableSpawners.getPlugin().getConfiguration().getInt("limit.max-per-chunk")) > 0) {
            SpawnerWorld spawnerWorld;
            SpawnerChunk sc;

            if ((sc = (spawnerWorld = SpawnerLoader.getWorldData(location.getWorld())) != null ? spawnerWorld.getChunk(location.getBlockX() >> 4, location.getBlockZ() >> 4) : null) != null && sc.getSpawnerCount() >= maxPerChunk) {
                e.setCancelled(true);
                messages.sendError(player, "creation.max-per-chunk", "{max}", String.valueOf(maxPerChunk));

                return;
            }
        }

        // The levels, entity type and bought spawners are all read from the item meta. The spawner
        // object is built now so the SpawnerPlaceEvent can carry it, but it is not registered yet.
        final HashMap<UpgradeType, UpgradeLevel> levels = SpawnerUtils.getLevels(itemMeta);
        SpawnerImpl spawner = new SpawnerImpl(world, block.getLocation(), SpawnerLoader.getPlayer(player), UpgradeableSpawners.getPlugin().getConfiguration().getEntity(SpawnerUtils.getEntityType(itemMeta), false), SpawnerUtils.getBoughtSpawners(itemMeta), levels);

        if (UpdateChecker.callEvent(new SpawnerPlaceEvent(spawnerPlayer, spawner))) {
            e.setCancelled(true);
            return;
        }

        // Registration is delayed 2 ticks. If another plugin cancelled the event afterwards, or
        // the block is no longer a CreatureSpawner, nothing is stored and only a log line is
        // written.
        Bukkit.getScheduler().runTaskLater(UpgradeableSpawners.getPlugin(), () -> {
            if (e.isCancelled() || !(block.getState() instanceof CreatureSpawner)) {
                UpgradeableSpawners.getPlugin().getLogger().info("Spawner placement has been cancelled by a 3rd party plugin. Player: " + player.getName());
                return;
            }

            // The item's "entities" integer becomes the spawn counter, and it defaults to 0 when
            // the key is missing.
            spawner.setSpawnCounter(itemMeta.getPersistentDataContainer().getOrDefault(UpgradeableSpawners.getPlugin().getConfiguration().getNamespacedKey("entities"), PersistentDataType.INTEGER, 0));

            spawner.addToChunk();
            spawner.load();
            spawner.forceSave();

            // A refresh is scheduled only if addToChunk left spawner.chunk set.
            if (spawner.chunk != null) scheduleRefresh(spawner);

            messages.sendInfo(player, "spawner.created");
        }, 2);
    }

    /**
     * An unregistered spawner, or one owned by the default player, is treated as unclaimed.
     * Clicking it claims it when claiming is enabled, and nothing else happens for that click.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    private void onPlayerInteract(PlayerInteractEvent e) {
        final Block block;

        if ((block = e.getClickedBlock()) == null) return;
        if (block.getType() != Material.SPAWNER) return;

        final SpawnerWorld world;

        if ((world = SpawnerLoader.getWorldData(block.getWorld())) == null) return;

        final SpawnerImpl spawner;

        if ((spawner = SpawnerLoader.getSpawnerAt(block.getLocation())) == null || spawner.getOwner().equals(SpawnerDatabase.DEFAULT_PLAYER.getUID())) {
            if (SpawnerPluginCore.getInstance().getConfiguration().getBoolean("spawner.vanilla.claim.enabled")) {
                convertSpawner(e, SpawnerLoader.getPlayer(e.getPlayer()), world, block, true);
            }

            return;
        }

        // Bukkit fires PlayerInteractEvent once for each hand. Cancelling the off-hand call means
        // a click is handled only once.
        if (e.getHand() == EquipmentSlot.OFF_HAND) {
            e.setCancelled(true);
            return;
        }

        final Player player = e.getPlayer();
        final PlayerContext spawnerPlayer = SpawnerLoader.getPlayer(player);
        final Action action;

        if ((action = e.getAction()) == Action.RIGHT_CLICK_BLOCK) {
            if (!spawner.checkManagementSetting(player, ManagementSetting.EDIT, false)) {
                e.setCancelled(true);
                messages.sendError(player, "no-access.upgrade", "{owner}", spawner.getOwnerName());
                return;
            }

            final MobEntry entityType;

            // A spawn egg only counts when the configuration maps its material to a MobEntry.
            // Other items fall through to the upgrade menu.
            if (e.getItem() != null && UpgradeableSpawners.getPlugin().getConfiguration().isSpawnEgg(e.getItem().getType()) && (entityType = UpgradeableSpawners.getPlugin().getConfiguration().getMobEntryByMaterial(e.getItem().getType())) != null) {
                if (UpgradeableSpawners.getPlugin().getConfiguration().getBoolean("spawner.vanilla.egg")) {
                    // When eggs are allowed, the event is left uncancelled. The plugin's entity
                    // type is set one tick later, after the vanilla egg use.
                    Bukkit.getScheduler().runTaskLater(UpgradeableSpawners.getPlugin(), () -> {
                        spawner.setEntityType(entityType, true);
                        messages.sendInfo(player, "spawner.egg");
                    }, 1);
                } else {
                    e.setCancelled(true);
                    messages.sendInfo(e.getPlayer(), "no-access.vanilla.egg");
                }

                return;
            }

            e.setCancelled(true);
            new SpawnerUpgradeMenu(spawnerPlayer, spawner).scheduleOpen();
        } else if (action == Action.LEFT_CLICK_BLOCK) {
            if (!spawner.checkManagementSetting(player, ManagementSetting.DELETE, false)) {
                e.setCancelled(true);
                messages.sendError(player, "no-access.delete", "{owner}", spawner.getOwnerName());
                return;
            }

            // The result is discarded. The call is there so the player sees the silk-touch
            // enchantment or permission message when they start breaking the spawner.
            hasSilkTouch(player, true);
        }
    }

    /**
     * A BlockStateMeta holding a copy of the block state makes the item keep the spawner's
     * settings, such as its spawned type, when placed again.
     */
    private static ItemStack createSpawnerItem(CreatureSpawner cs) {
        final ItemStack spawner = new ItemStack(Material.SPAWNER);
        final BlockStateMeta blockMeta = (BlockStateMeta) spawner.getItemMeta();

        blockMeta.setBlockState(cs);
        spawner.setItemMeta(blockMeta);

        return spawner;
    }

    // checks the silk touch level of the main hand item and the silk touch permission
    private boolean hasSilkTouch(Player player, boolean msg) {
        if (isSilkTouchEnabled()) {
            final boolean hasBypass = player.hasPermission(ManagementSetting.DELETE.getBypassPermission());

            if (!(player.getEquipment() != null && player.getEquipment().getItemInMainHand().getEnchantmentLevel(Enchantment.SILK_TOUCH) >= UpgradeableSpawners.getPlugin().getConfiguration().getInt("spawner.silktouch.min-level")) && !hasBypass) {
                if (msg) {
                    SpawnerPluginCore.getInstance().messages.sendError(SpawnerLoader.getPlayer(player), "silk.enchantment", "{level}", String.valueOf(UpgradeableSpawners.getPlugin().getConfiguration().getInt("spawner.silktouch.min-level")));
                }

                return false;
            }

            // Having the right enchantment is not enough: the player also needs
            // "uspawners.silktouch" unless they hold the bypass.
            if (hasBypass || (player.hasPermission("uspawners.silktouch"))) {
                return true;
            }

            if (msg) {
                SpawnerPluginCore.getInstance().messages.sendError(SpawnerLoader.getPlayer(player), "silk.permission", "{permission}", "uspawners.silktouch");
            }

            return false;
        }

        // When silk touch is disabled the result is always false. That is why the break handler
        // checks isSilkTouchEnabled() first and falls back to the drop permission.
        return false;
    }
}
