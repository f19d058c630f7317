/*
 * Pages through spawner coordinates, optionally limited to one world, showing each as the "object"
 * item with world, position, cost and subclass placeholders. A right click teleports the player to
 * the spawner when they hold the teleport permission and the cost provider reports enough funds.
 * Any other click goes to the subclass onClick. Subclasses supply the economy, the cost, extra
 * placeholder values and the click handling.
 */
package me.selsarel.upgradeablespawners.core.gui.menus.list.spawner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.api.model.Coordinate;
import me.selsarel.upgradeablespawners.core.format.EconomyFormat;
import me.selsarel.upgradeablespawners.core.format.economy.AbstractEconomy;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;
import me.selsarel.upgradeablespawners.menu.PagedMenu;
import me.selsarel.upgradeablespawners.menu.item.click.ChildMenuItem;
import me.selsarel.upgradeablespawners.menu.item.click.SlotMenuItem;
import me.selsarel.upgradeablespawners.teleport.LocationSnapshot;
import me.selsarel.upgradeablespawners.teleport.TeleportTask;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.World;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SpawnerMenu extends PagedMenu {

    protected final PlayerSession playerData;
    private Map<Integer, ? extends Coordinate> indexedSpawners;
    private List<? extends Coordinate> spawners;
    private World world;
    @Nullable
    private String[] placeholders;
    @Nullable
    private Object extra;

    public SpawnerMenu(@NotNull String id, PlayerSession playerData, PlayerSession target, @Nullable World filter, Map<Integer, ? extends Coordinate> map, String[] extraPlaceholders) {
        super(id, playerData, target);
        this.playerData = playerData;
        // The shown list keeps only coordinates whose world equals the filter. indexedSpawners
        // keeps the full map, so a clicked coordinate can be traced back to its key.
        this.spawners = filter == null ? new ArrayList<>(map.values()) : map.values().stream().filter(c -> c.world.equals(filter)).collect(Collectors.toList());
        this.indexedSpawners = map;
        // Extra placeholder names follow the five built-in ones, so getPlaceholders must return
        // its values in the same order and count.
        this.placeholders = (String[]) ArrayUtils.addAll(new String[]{"{world}", "{x}", "{y}", "{z}", "{cost}"}, extraPlaceholders);
    }

    protected abstract AbstractEconomy getCostProvider();

    @Override
    protected final void prepareContent() {
    }

    @Override
    protected final int getTotalItems() {
        return this.spawners.size();
    }

    @Nullable
    protected abstract Double getCost();

    @Nullable
    protected abstract String[] getPlaceholders(Coordinate coord);

    protected abstract void onClick(Coordinate coord, InventoryClickEvent event);

    /**
     * index picks the spawner for this slot from the filtered list. The values lambda builds world
     * name, x, y, z and formatted cost, then appends the subclass values.
     */
    @Override
    protected final void setPageItem(int slot, int index) {
        Coordinate coord = this.spawners.get(index);
        SlotMenuItem.createById(this, "object", slot, null, placeholders, () -> (String[]) ArrayUtils.addAll(new String[]{
                coord.world.getName(),
                String.valueOf(coord.getX()),
                String.valueOf(coord.getY()),
                String.valueOf(coord.getZ()),
                EconomyFormat.format(this.getCost()),
        }, this.getPlaceholders(coord)), null, null, e -> {
            // The key is found by a linear scan for an equal coordinate; if none matches, the
            // click does nothing.
            Integer spawnerId = null;

            for (Map.Entry<Integer, ? extends Coordinate> entry : this.indexedSpawners.entrySet()) {
                if (entry.getValue().equals(coord)) {
                    spawnerId = entry.getKey();
                    break;
                }
            }

            if (spawnerId != null) {
                if (e.getClick() == ClickType.RIGHT) {
                    if (playerData.getPlayer().hasPermission(SpawnerPluginCore.getInstance().getPermissionPrefix() + ".teleport")) {
                        Double cost = this.getCost();
                        // A null cost counts as free, so both the funds check and the teleport use
                        // 0.
                        double amount = cost == null ? 0D : cost;

                        if (this.getCostProvider().has(playerData.getPlayer(), amount)) {
                            this.close();

                            // The target is the block centre one block up: a spawner at 10, 64, -3
                            // gives 10.5, 65, -2.5.
                            new TeleportTask(this.playerData, new LocationSnapshot(coord.getWorld(), coord.getX() + 0.5, coord.getY() + 1, coord.getZ() + 0.5), amount, null);
                        } else {
                            // Shows the raw amount through String.valueOf, such as 250.0, not the
                            // EconomyFormat text used on the item.
                            ChildMenuItem.create(this, "failure_cost", slot, new String[]{"{cost}"}, () -> new String[]{String.valueOf(amount)}, null, null);
                        }
                    } else {
                        ChildMenuItem.create(this, "failure_permission", slot, new String[]{"{permission}"}, () -> new String[]{SpawnerPluginCore.getInstance().getPermissionPrefix() + ".teleport"}, null, null);
                    }
                } else {
                    this.onClick(coord, e);
                }
            }

            return false;
        });
    }
}
