/*
 * Shows every configured mob entry as a paged menu item and lets the player switch the spawner to
 * one, buying it first if the spawner lacks it. The entity list is read from configuration once
 * per menu, and prepareContent takes a copy of the spawner's entities that both the item look and
 * the click handler consult. A click checks permission, then funds, withdraws the cost and adds
 * the entity, sets it as the spawner's type and returns to the previous menu.
 */
package me.selsarel.upgradeablespawners.gui.spawner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.menu.item.click.ChildMenuItem;
import me.selsarel.upgradeablespawners.menu.item.click.SlotMenuItem;
import me.selsarel.upgradeablespawners.menu.PagedMenu;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;
import me.selsarel.upgradeablespawners.core.format.EconomyFormat;
import me.selsarel.upgradeablespawners.data.MobEntry;
import me.selsarel.upgradeablespawners.spawner.SpawnerImpl;

import org.jetbrains.annotations.NotNull;

public final class SpawnerEntitiesMenu extends PagedMenu {

    private final List<MobEntry> mobEntries;
    private final SpawnerImpl spawner;
    private Collection<MobEntry> purchasedEntities;

    public SpawnerEntitiesMenu(PlayerSession playerData, @NotNull SpawnerImpl spawner) {
        super("entities", playerData);
        // setPageItem indexes into this list, and its size is the page total.
        this.mobEntries = UpgradeableSpawners.getPlugin().getConfiguration().getList("entities");
        this.spawner = spawner;
        this.open();
    }

    @Override
    public final void onOpen() {
    }

    @Override
    protected final void setupContent() {
    }

    @Override
    protected final void prepareContent() {
        // A copy, so entities added by a purchase show up here only after the next prepareContent.
        purchasedEntities = new ArrayList<>(spawner.getEntities());
    }

    @Override
    protected final int getTotalItems() {
        return mobEntries.size();
    }

    @Override
    protected final void setPageItem(int slot, int index) {
        MobEntry entityType = mobEntries.get(index);

        SlotMenuItem.createById(this, this.purchasedEntities.contains(entityType) ? "entity_purchased" : "entity", slot, entityType.getIcon(), new String[]{"{entity}", "{cost}", "{unlocked}"}, () ->
                new String[]{entityType.getName(), EconomyFormat.format(entityType.getCost()), getGuiConfig().getString("w" + (playerData.getPlayer().hasPermission(entityType.getPermission()) ? "yes" : "no"))}, null, null, (e) -> {
            if (spawner != null) {
                if (!playerData.getPlayer().hasPermission(entityType.getPermission())) {
                    ChildMenuItem.createWithPlaceholders(this, "failure_locked", e, new String[]{"{permission}"}, () -> new String[]{entityType.getPermission()}, null, null);
                } else {
                    if (!this.purchasedEntities.contains(entityType)) {
                        // With too little money the handler shows "failure_cost" and stops before
                        // any withdrawal or change to the spawner.
                        if (!UpgradeableSpawners.getPlugin().getEconomyIntegration().has(playerData.getPlayer(), entityType.getCost())) {
                            ChildMenuItem.createWithPlaceholders(this, "failure_cost", e, new String[]{"{cost}"}, () -> new String[]{String.valueOf(entityType.getCost())}, null, null);
                            return false;
                        }

                        // Payment happens only for entries not already owned; owned ones skip
                        // straight to being set as the type.
                        UpgradeableSpawners.getPlugin().getEconomyIntegration().withdraw(playerData.getPlayer(), entityType.getCost());
                        spawner.addEntity(entityType);
                    }

                    spawner.setEntityType(entityType, true);
                    goBack();
                }
            }
            return false;
        });
    }
}
