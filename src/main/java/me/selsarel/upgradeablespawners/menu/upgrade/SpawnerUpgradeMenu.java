/*
 * Builds the main menu for one spawner. It shows an item per upgrade type with the current level,
 * next level, cost and period, a butcher toggle, an entity-type item that opens a sub-menu, and a
 * pause notice when the spawner is paused. Clicking an upgrade item runs tryUpgrade, which checks
 * for a next level, then funds, then permission. It then sets the level, withdraws the cost and
 * calls onOpen. The dirty flag links tryUpgrade and onOpen, so the block and hologram are
 * rewritten only after a level was set. addUpgradeItem builds the same upgrade item as the loop in
 * setupContent, for a single type.
 */
package me.selsarel.upgradeablespawners.menu.upgrade;

import me.selsarel.upgradeablespawners.database.model.player.PlayerContext;
import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.api.spawner.SpawnerSetting;
import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.format.EconomyFormat;
import me.selsarel.upgradeablespawners.data.UpgradeLevel;
import me.selsarel.upgradeablespawners.data.UpgradeType;
import me.selsarel.upgradeablespawners.gui.spawner.SpawnerEntitiesMenu;
import me.selsarel.upgradeablespawners.menu.SimpleMenu;
import me.selsarel.upgradeablespawners.menu.item.click.ChildMenuItem;
import me.selsarel.upgradeablespawners.menu.item.click.SimpleMenuItem;
import me.selsarel.upgradeablespawners.spawner.SpawnerImpl;
import me.selsarel.upgradeablespawners.core.time.util.TimeUtils;

import org.apache.commons.lang.WordUtils;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Menu for upgrading one spawner's levels and toggling its settings. The spawner block and
 * hologram are written after each paid upgrade.
 */
public final class SpawnerUpgradeMenu extends SimpleMenu {

    /**
     * The spawner whose levels and settings every item reads and changes.
     */
    private final SpawnerImpl spawner;
    /**
     * Set to true by tryUpgrade right after setLevel, and cleared by onOpen once the block has
     * been written.
     */
    private boolean dirty = false;

    public SpawnerUpgradeMenu(PlayerContext player, SpawnerImpl spawner) {
        super("main", player);
        this.spawner = spawner;
        // The spawner is set before open() runs, so any content open() builds can read it.
        this.open();
    }

    @Override
    public final void onOpen() {
        // Without a pending upgrade, opening does nothing, so a plain open never rewrites the
        // block or hologram.
        if (!this.dirty) {
            return;
        }

        // The block is updated from the creature spawner first. The flag is cleared before the
        // spawner is marked dirty and the hologram is refreshed.
        spawner.updateSpawner(spawner.getCreatureSpawner());
        this.dirty = false;
        spawner.markDirty();
        spawner.updateHologram(true);
    }

    @Override
    protected final void setupContent() {
        // upgrade items
        for (final UpgradeType upgradeType : UpgradeType.values()) {
            try {
                SimpleMenuItem.createFromId(this, "upgrade_" + upgradeType.toString(), null,
                        new String[]{"{current}", "{next}", "{cost}", "{time}"},
                        () -> {
                            UpgradeLevel level = this.spawner.getLevel(upgradeType);
                            UpgradeLevel next;
                            if ((next = UpgradeableSpawners.getPlugin().getConfiguration().getUpgradeLevel(upgradeType, level.getId() + 1)) == null) {
                                String max = this.getGuiConfig().getString("max");
                                return new String[]{
                                        level.getFormattedValue(),
                                        max,
                                        max,
                                        TimeUtils.formatDuration(SpawnerImpl.getPeriodTime(), 2, false),
                                };
                            } else {
                                return new String[]{
                                        level.getFormattedValue(),
                                        next.getFormattedValue(),
                                        EconomyFormat.format(next.getCost()),
                                        TimeUtils.formatDuration(SpawnerImpl.getPeriodTime(), 2, false),
                                };
                            }
                        }, null, null,
                        event -> this.tryUpgrade(upgradeType, event));
            } catch (Throwable e) {
                SpawnerPluginCore.getInstance().error("Failed to set upgrade item", e);
            }
        }

        // butcher
        {
            SimpleMenuItem.createFromId(this, "butcher", null,
                    new String[]{"{status}"},
                    () -> new String[]{this.getGuiConfig().getString(this.spawner.hasSetting(SpawnerSetting.BUTCHER) ? "enabled" : "disabled")},
                    null, null,
                    event -> {
                        // The handler toggles the setting and returns true, whereas the
                        // entity-type handler returns false.
                        this.spawner.toggleSetting(SpawnerSetting.BUTCHER);
                        return true;
                    });
        }

        // spawner type
        {
            SimpleMenuItem.createFromId(this, "entity-type", this.spawner.getSpawnerCoordinate().mobEntry.getIcon(),
                    new String[]{"{type}"},
                    () -> new String[]{WordUtils.capitalizeFully(this.spawner.getEntityType().toString().replace("_", " "))},
                    null, null,
                    event -> {
                        // Schedules a SpawnerEntitiesMenu for the same player and spawner.
                        new SpawnerEntitiesMenu(this.playerData, this.spawner).scheduleOpen();
                        return false;
                    });
        }

        // paused
        if (this.spawner.isPaused()) {
            if (!this.spawner.isPeriodFull()) {
                SimpleMenuItem.createFromId(this, "paused_chunk", null,
                        new String[]{"{max}"},
                        () -> new String[]{String.valueOf(UpgradeableSpawners.getPlugin().getConfiguration().getInt("limit.area.max-entities"))},
                        null, null, null);
            } else {
                SimpleMenuItem.createFromId(this, "paused_period", null,
                        new String[]{"{max}", "{period}", "{reset}"},
                        () -> new String[]{
                                String.valueOf(this.spawner.getPeriodAmount()),
                                TimeUtils.formatDuration(SpawnerImpl.getPeriodTime(), 2, false),
                                this.spawner.getFormattedTime()
                        }, null, null, null);
            }
        }
    }

    /**
     * If the player lacks uspawners.upgrade, shows the "failure_perm" child item with that node as
     * {permission} and returns false. Otherwise returns true.
     */
    private boolean checkPermission(
            Player player,
            InventoryClickEvent event
    ) {
        if (!player.hasPermission("uspawners.upgrade")) {
            ChildMenuItem.createWithPlaceholders(this, "failure_perm", event,
                    new String[]{"{permission}"},
                    () -> new String[]{"uspawners.upgrade"}, null, null);
            return false;
        }

        return true;
    }

    /**
     * Each failure branch shows its own child item and returns false. The checks run in order: no
     * next level gives "failure_max", too little money gives "failure_cost", and a missing
     * permission gives "failure_perm". Only when all pass are the level set and the cost
     * withdrawn.
     */
    private boolean tryUpgrade(UpgradeType upgradeType, InventoryClickEvent event) {
        final UpgradeLevel current = spawner.getLevel(upgradeType);
        final UpgradeLevel next;

        // The next level has id current + 1, so a spawner at id 2 looks up id 3.
        if ((next = UpgradeableSpawners.getPlugin().getConfiguration().getUpgradeLevel(upgradeType, current.getId() + 1)) == null) {
            ChildMenuItem.createWithPlaceholders(this, "failure_max", event,
                    new String[]{"{current}"},
                    () -> new String[]{String.valueOf(current.getFormattedValue())}, null, null);
        } else if (!UpgradeableSpawners.getPlugin().getEconomyIntegration().has(this.playerData.getPlayer(), next.getCost())) {
            ChildMenuItem.createWithPlaceholders(this, "failure_cost", event,
                    new String[]{"{cost}"},
                    () -> new String[]{EconomyFormat.format(next.getCost())}, null, null);
        } else {
            Player player = this.playerData.getPlayer();

            if (!checkPermission(player, event)) {
                return false;
            }

            try {
                this.spawner.setLevel(next, false);
                // Marks the menu so onOpen writes the new level to the block and hologram.
                this.dirty = true;

                UpgradeableSpawners.getPlugin().getEconomyIntegration().withdraw(this.playerData.getPlayer(), next.getCost());
                // Nothing reopens this menu after a click, so the new level is written now.
                this.onOpen();

                // Returns true only when the new level's id differs from the old one.
                return current.getId() != next.getId();
            } catch (NullPointerException e) {
                // A NullPointerException from setting the level, withdrawing or writing the block
                // is printed and the click reports false.
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }


    /**
     * Builds one upgrade item with the same placeholders and click handler as the loop in
     * setupContent, logging any Throwable instead of throwing it.
     */
    private void addUpgradeItem(UpgradeType upgradeType) {
        try {
            SimpleMenuItem.createFromId(this, "upgrade_" + upgradeType.toString(), null,
                    new String[]{"{current}", "{next}", "{cost}", "{time}"},
                    () -> {
                        UpgradeLevel level = this.spawner.getLevel(upgradeType);
                        UpgradeLevel next;
                        if ((next = UpgradeableSpawners.getPlugin().getConfiguration().getUpgradeLevel(upgradeType, level.getId() + 1)) == null) {
                            String max = this.getGuiConfig().getString("max");
                            return new String[]{
                                    level.getFormattedValue(),
                                    max,
                                    max,
                                    TimeUtils.formatDuration(SpawnerImpl.getPeriodTime(), 2, false),
                            };
                        } else {
                            return new String[]{
                                    level.getFormattedValue(),
                                    next.getFormattedValue(),
                                    EconomyFormat.format(next.getCost()),
                                    TimeUtils.formatDuration(SpawnerImpl.getPeriodTime(), 2, false)
                            };
                        }
                    }, null, null,
                    event -> this.tryUpgrade(upgradeType, event));
        } catch (Throwable e) {
            SpawnerPluginCore.getInstance().error("Failed to set upgrade item", e);
        }
    }
}
