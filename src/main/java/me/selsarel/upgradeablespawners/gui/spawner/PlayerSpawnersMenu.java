/*
 * Lists a player's spawner locations as menu entries and, on click, opens the upgrade menu for the
 * chosen spawner. The constructor passes eleven placeholder keys to the parent, and
 * getPlaceholders fills them in the same order for each coordinate, drawing the cost from the
 * configured teleportation cost. A click first looks the spawner up in the database and only
 * proceeds when it exists and its chunk is loaded.
 */
package me.selsarel.upgradeablespawners.gui.spawner;

import java.util.Map;

import me.selsarel.upgradeablespawners.data.UpgradeType;
import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;
import me.selsarel.upgradeablespawners.core.format.EconomyFormat;
import me.selsarel.upgradeablespawners.core.format.economy.AbstractEconomy;
import me.selsarel.upgradeablespawners.menu.item.click.ChildMenuItem;
import me.selsarel.upgradeablespawners.core.gui.menus.list.spawner.SpawnerMenu;
import me.selsarel.upgradeablespawners.core.api.model.Coordinate;
import me.selsarel.upgradeablespawners.menu.upgrade.SpawnerUpgradeMenu;
import me.selsarel.upgradeablespawners.spawner.SpawnerImpl;
import me.selsarel.upgradeablespawners.storage.model.world.SpawnerCoordinate;
import me.selsarel.upgradeablespawners.database.model.player.PlayerContext;

import org.bukkit.World;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.jetbrains.annotations.Nullable;

public final class PlayerSpawnersMenu extends SpawnerMenu {

    public PlayerSpawnersMenu(PlayerSession playerData, PlayerSession target, @Nullable World filter, Map<Integer, ? extends Coordinate> spawners) {
        // The keys are matched to getPlaceholders by position, so both arrays must keep the same
        // order and length; for example "{x}" sits at index 2 and is filled by
        // String.valueOf(getX()).
        super("player_spawners", playerData, target, filter, spawners, new String[]{"{entity}", "{world}", "{x}", "{y}", "{z}", "{interval}", "{period}", "{nearby}", "{range}", "{amount}", "{cost}"});
        this.open();
    }

    @Override
    public final void onOpen() {
    }

    @Override
    protected final AbstractEconomy getCostProvider() {
        return UpgradeableSpawners.getPlugin().getEconomyIntegration();
    }

    @Override
    @Nullable
    protected final Double getCost() {
        // May return null, as the annotation allows, and that value goes straight into
        // EconomyFormat.format for the "{cost}" placeholder.
        return UpgradeableSpawners.getPlugin().getConfiguration().getDoubleOrNull("spawner.teleportation.cost");
    }

    @Override
    protected final String[] getPlaceholders(Coordinate coordinate) {
        // Every coordinate passed here must be a SpawnerCoordinate, since the mob entry and
        // upgrade levels come only from that type; any other Coordinate fails the cast.
        SpawnerCoordinate coord = (SpawnerCoordinate) coordinate;
        return new String[]{coord.mobEntry.getName(), coordinate.getWorld().getName(), String.valueOf(coordinate.getX()), String.valueOf(coordinate.getY()), String.valueOf(coordinate.getZ()), coord.getLevel(UpgradeType.SPAWN_INTERVAL).getFormattedValue(), coord.getLevel(UpgradeType.PERIOD_AMOUNT).getFormattedValue(), coord.getLevel(UpgradeType.NEARBY_ENTITIES).getFormattedValue(), coord.getLevel(UpgradeType.PLAYER_RANGE).getFormattedValue(), coord.getLevel(UpgradeType.SPAWN_AMOUNT).getFormattedValue(), EconomyFormat.format(getCost())};
    }

    @Override
    protected final void onClick(Coordinate coordinate, InventoryClickEvent e) {
        SpawnerImpl spawner;

        // The null check comes first so the short-circuit stops before reading loaded or chunk on
        // a missing spawner; any of the three failures shows the "failure_unloaded" child item
        // instead of opening the upgrade menu.
        if ((spawner = UpgradeableSpawners.getPlugin().getDatabase().getSpawner(coordinate.getWorld().getUID(), coordinate.getX(), coordinate.getY(), coordinate.getZ())) == null || !spawner.loaded || !spawner.chunk.isLoaded()) {
            ChildMenuItem.createById(this, "failure_unloaded", e);
            return;
        }

        // This assumes the viewing session is a PlayerContext. The menu is scheduled to open
        // rather than opened inside the click event.
        new SpawnerUpgradeMenu((PlayerContext) playerData, spawner).scheduleOpen();
    }

    @Override
    protected final void setupContent() {
    }

}
