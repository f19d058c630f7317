/*
 * Extends a player record with the state the plugin keeps for a player during play: the open menu,
 * values stored per sub-command, the last teleport, cached numbered permissions and active
 * visualisations. Calls that act on the player look up the live Player by UUID each time, so they
 * rely on the player being online. Fields change through plain setters, and only the permission
 * map is a concurrent map.
 */
package me.selsarel.upgradeablespawners.core.player;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.selsarel.upgradeablespawners.command.SubCommand;
import me.selsarel.upgradeablespawners.core.player.chat.ChatAction;
import me.selsarel.upgradeablespawners.core.visualisation.Visualisation;
import me.selsarel.upgradeablespawners.language.BaseMessage;
import me.selsarel.upgradeablespawners.menu.Menu;
import me.selsarel.upgradeablespawners.menu.MenuState;
import me.selsarel.upgradeablespawners.teleport.TeleportTask;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the plug-in keeps for a player while playing: the open menu, command input, the last
 * teleport and cached permission values.
 */
public abstract class PlayerSession extends PlayerRecord {
    /**
     * Numbered permission values by lower-case base node, filled by the permission lookup.
     */
    public final Map<String, Integer> permissions = new ConcurrentHashMap<>();
    /**
     * One value per sub-command; storing again for the same command replaces the earlier value.
     */
    private final Map<SubCommand, String> storedValues = new HashMap<>();
    /**
     * A hash set, so adding a visualisation that is already present has no effect.
     */
    private final Collection<Visualisation> visualisations = new HashSet<>();
    @Nullable
    private Menu openMenu;
    @Nullable
    private TeleportTask previousDestination;

    protected PlayerSession(@NotNull UUID uid) {
        // Name starts null and skin empty, since the record turns a null skin into an empty
        // string; the last-update time is the epoch, so a fresh session sorts before any record
        // that has been updated.
        super(uid, null, null, new Date(0));
    }

    @Nullable
    public final Player getPlayer() {
        // Looked up by UUID on each call and null while the player is offline.
        return Bukkit.getPlayer(getUID());
    }

    @Nullable
    public final Menu getOpenMenu() {
        return this.openMenu;
    }

    public final void setOpenMenu(@Nullable Menu menu) {
        this.openMenu = menu;
    }

    /**
     * Shows the menu's inventory. It is made the open menu first, so closing the previous
     * inventory leaves it in place.
     */
    public final void openMenu(@NotNull Menu menu) {
        this.openMenu = menu;
        // getPlayer must not be null here, so the player has to be online; the state becomes OPEN
        // only after the inventory is shown, and onOpen runs last.
        getPlayer().openInventory(menu.getInventory());
        menu.setGuiState(MenuState.OPEN);
        menu.onOpen();
    }

    public final void storeValue(SubCommand command, String value) {
        this.storedValues.put(command, value);
    }

    @Nullable
    public final String getStoredValue(SubCommand command) {
        return this.storedValues.get(command);
    }

    @Nullable
    public final TeleportTask getPreviousDestination() {
        return this.previousDestination;
    }

    public final void setPreviousDestination(@Nullable TeleportTask destination) {
        this.previousDestination = destination;
    }

    public final void clearPermissions() {
        this.permissions.clear();
    }

    public final void putPermission(String permission, int value) {
        // Keys are lower-cased, so lookups in permissions must use the lower-case node; for
        // example, "Spawners.Limit" with 5 is stored under "spawners.limit".
        this.permissions.put(permission.toLowerCase(), value);
    }

    public final void sendPrompt(ChatAction action, @Nullable String msgKey) {
        // The live Player passed on here is null when the player is offline; sendMessage below
        // does the same.
        action.sendPrompt(getPlayer(), msgKey);
    }

    public final Object sendMessage(BaseMessage message, String[] placeholders, String[] values) {
        return message.sendToPlayer(getPlayer(), placeholders, values);
    }

    public final Iterable<Visualisation> getVisualisations() {
        return this.visualisations;
    }

    public final void addVisualisation(Visualisation visualisation, boolean update) {
        this.visualisations.add(visualisation);
    }

    public final void removeVisualisation(Visualisation visualisation, boolean update) {
        this.visualisations.remove(visualisation);
    }
}
