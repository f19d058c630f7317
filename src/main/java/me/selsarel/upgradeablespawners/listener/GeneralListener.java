package me.selsarel.upgradeablespawners.listener;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;
import me.selsarel.upgradeablespawners.menu.Menu;
import me.selsarel.upgradeablespawners.menu.MenuState;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

/**
 * Hands clicks in an open menu to that menu, and ends the menu when its inventory closes.
 */
public final class GeneralListener extends BaseModule implements Listener {

    @EventHandler
    private void onInventoryClick(InventoryClickEvent e) {
        Menu menu = getSession((Player) e.getWhoClicked()).getOpenMenu();

        // Only clicks in a view showing the menu are taken; items can't be moved in or out of it.
        if (menu == null || e.getView().getTopInventory() != menu.getInventory()) {
            return;
        }

        e.setCancelled(true);
        if (e.getClickedInventory() != null) {
            menu.onClick(e);
        }
    }

    @EventHandler
    private void onInventoryClose(InventoryCloseEvent e) {
        PlayerSession session = getSession((Player) e.getPlayer());
        Menu menu = session.getOpenMenu();

        // A menu opened in place of this one is left alone.
        if (menu != null && e.getInventory() == menu.getInventory()) {
            menu.setGuiState(MenuState.CLOSED);
            session.setOpenMenu(null);
        }
    }

    private static PlayerSession getSession(Player player) {
        return SpawnerPluginCore.getInstance().database.getPlayerData(player);
    }
}
