/*
 * Shows a paged list of a trust list's members and lets the viewer trust, untrust and change
 * roles, with subclasses supplying the member limit and the final trust, untrust and reopen
 * decisions. prepareContent builds the sorted members list that getTotalItems, setPageItem and the
 * trust button's placeholders read, so it has to run before them. The trust and untrust buttons
 * ask for a UUID through the chat forms provider, while clicks on member tiles go to handleClick,
 * which gates each change on a management flag and on whether the viewer can manage the roles
 * involved.
 */
package me.selsarel.upgradeablespawners.menu.trust;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.api.exception.ConfigException;
import me.selsarel.upgradeablespawners.core.api.role.flag.PlayerFlag;
import me.selsarel.upgradeablespawners.menu.item.click.ChildMenuItem;
import me.selsarel.upgradeablespawners.menu.item.click.SimpleMenuItem;
import me.selsarel.upgradeablespawners.menu.item.click.SlotMenuItem;
import me.selsarel.upgradeablespawners.menu.PagedMenu;
import me.selsarel.upgradeablespawners.permission.PermissionLookup;
import me.selsarel.upgradeablespawners.core.player.PlayerRecord;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;
import me.selsarel.upgradeablespawners.core.player.chat.ChatAction;
import me.selsarel.upgradeablespawners.core.tasks.PlayerDataManager;
import me.selsarel.upgradeablespawners.trust.TrustList;
import me.selsarel.upgradeablespawners.trust.role.Role;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TrustMenu extends PagedMenu {
	private TrustList trustList;
	/**
	 * May be null, in which case left and right clicks on member tiles never change roles.
	 */
	private final PlayerFlag setRoleOption;
	private final PlayerFlag trustFlag;
	private final PlayerFlag untrustFlag;
	/**
	 * Filled by prepareContent, and its index order is the page order.
	 */
	private List<PlayerRecord> members;

	protected TrustMenu(@NotNull String id, @NotNull PlayerSession playerData, @NotNull TrustList holder, @Nullable PlayerFlag setRole, PlayerFlag trust, @NotNull PlayerFlag untrust) {
		super(id, playerData);

		this.trustList = holder;
		this.setRoleOption = setRole;
		this.trustFlag = trust;
		this.untrustFlag = untrust;
	}

	@Override
	public final void setupContent() {
		// limits above 10000 are shown as unlimited
		SimpleMenuItem.createFromId(this, "trust", null, new String[]{"{players}", "{max}"}, () -> {
			final int max = getMaxMembers();

			// members is read when the placeholders are resolved, not when the item is created.
			// For example, 4 members with a max of 20000 give 4 and the configured unlimited text,
			// while a max of 10000 still shows 10000.
			return new String[]{String.valueOf(members.size()), max <= 10000 ? String.valueOf(max) : SpawnerPluginCore.getInstance().guiConfig.getString("unlimited")};
		}, null, null, event -> {
			if (!this.trustList.checkManagementSetting(playerData.getPlayer(), this.trustFlag, false)) {
				ChildMenuItem.createById(this, "noaccess_trust", event);
			} else if (this.trustList.getMemberCount() >= SpawnerPluginCore.getInstance().getPermissionHandler().getPermissionValue(playerData.getPlayer(), SpawnerPluginCore.getInstance().getPermissionPrefix() + ".members")) {
				ChildMenuItem.create(this, "failure_max", event.getSlot(), new String[]{"{max}"}, () -> {
					PermissionLookup permissions = SpawnerPluginCore.getInstance().getPermissionHandler();
					Player player = playerData.getPlayer();
					String membersKey = SpawnerPluginCore.getInstance().getPermissionPrefix() + ".members";
					int value = permissions.getPermissionValue(player, membersKey);

					return new String[]{value <= 10000 ? String.valueOf(value) : SpawnerPluginCore.getInstance().messages.getString("unlimited")};
				}, null, null);
			} else {
				SpawnerPluginCore.getInstance().getFormsProvider().requestInput(SpawnerPluginCore.getInstance().database.getPlayerData(playerData.getPlayer()), ChatAction.InputType.UUID, this, chatAction -> {
					chatAction.getInputAsUuid();
					return shouldReopen();
				});
			}

			return false;
		});

		SimpleMenuItem.createFromId(this, "untrust", null, null, null, null, null, event -> {
			if (!this.trustList.checkManagementSetting(playerData.getPlayer(), this.untrustFlag, false)) {
				ChildMenuItem.create(this, "noaccess_untrust", event.getSlot(), null, null, null, null);
			} else {
				SpawnerPluginCore.getInstance().getFormsProvider().requestInput(SpawnerPluginCore.getInstance().database.getPlayerData(playerData.getPlayer()), ChatAction.InputType.UUID, this, chatAction -> {
					final UUID targetUID = chatAction.getInputAsUuid();
					// The target's current role decides the outcome. A role the viewer cannot
					// manage sends untrust.priority with the player's name and the role and
					// returns false, and otherwise the subclass's canUntrust decides.
					final Role target = this.trustList.getRole(targetUID);

					if (!this.trustList.canManage(playerData.getPlayer(), target)) {
						SpawnerPluginCore.getInstance().messages.send(playerData, "untrust.priority", new String[]{"{player}", "{role}"}, new String[]{SpawnerPluginCore.getInstance().getUserRegistry().getPlayerName(targetUID), target.getName()});
						return false;
					} else {
						return this.canUntrust();
					}
				});
			}

			return false;
		});
	}

	@Override
	public final void setPageItem(int slot, int index) {
		// index must stay below getTotalItems. The role and name placeholders are looked up when
		// resolved, so they show the role held at that moment.
		PlayerRecord record = this.members.get(index);

		SlotMenuItem.createById(this, "object", slot, record.getSkullItem(), new String[]{"{role}", "{player}"}, () -> new String[]{this.trustList.getRole(record.getUID()).getName(), record.getName()}, null, null, (event) -> this.handleClick(event, record));
	}

	public abstract boolean canTrust();

	public abstract boolean canUntrust();

	/**
	 * Both the proposed role and the target's current role must be manageable by the viewer. If
	 * the viewer can manage the current role but not the new one, the first test fails. Either
	 * failure shows failure_priority with the offending role and the bypass permission.
	 */
	private boolean checkPriority(Role target, UUID targetUID, InventoryClickEvent clickEvent) {
		if (!this.trustList.canManage(playerData.getPlayer(), target)) {
			ChildMenuItem.createWithPlaceholders(this, "failure_priority", clickEvent, new String[]{"{role}", "{bypass}"}, () -> new String[]{target.getStrippedName(), SpawnerPluginCore.getInstance().getPermissionPrefix() + ".admin.priority"}, null, null);
			return false;
		} else if (!this.trustList.canManage(playerData.getPlayer(), this.trustList.getRole(targetUID))) {
			ChildMenuItem.createWithPlaceholders(this, "failure_priority", clickEvent, new String[]{"{role}", "{bypass}"}, () -> new String[]{this.trustList.getRole(targetUID).getStrippedName(), SpawnerPluginCore.getInstance().getPermissionPrefix() + ".admin.priority"}, null, null);
			return false;
		} else {
			return true;
		}
	}

	private boolean checkSetRoleAccess(InventoryClickEvent clickEvent) {
		// Only reached from handleClick after hasSetRole, so setRoleOption is non-null here.
		if (!this.trustList.checkManagementSetting(playerData.getPlayer(), this.setRoleOption, false)) {
			ChildMenuItem.createWithPlaceholders(this, "noaccess_setrole", clickEvent, null, null, null, null);
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected final void prepareContent() {
		PlayerDataManager userRegistry = SpawnerPluginCore.getInstance().getUserRegistry();
		// Sorts by role priority, highest first, then by name within equal priority. For example,
		// (a, 2), (b, 5), (c, 2) become b, a, c.
		this.members = this.trustList.getMembers().stream().map(userRegistry::getPlayerDataOrDefault).sorted((o1, o2) -> {
			final Role o1Role = this.trustList.getRole(o1.getUID());
			final Role o2Role = this.trustList.getRole(o2.getUID());

			if (o2Role.getPriority() > o1Role.getPriority()) {
				return 1;
			} else if (o1Role.getPriority() == o2Role.getPriority()) {
				return o1.getName().compareTo(o2.getName());
			} else {
				return -1;
			}
		}).collect(Collectors.toList());
	}

	protected abstract int getMaxMembers();

	@Override
	protected final int getTotalItems() {
		return this.members.size();
	}

	private boolean handleClick(InventoryClickEvent clickEvent, PlayerRecord record) {
		UUID targetUID = record.getUID();
		ClickType clickType = clickEvent.getClick();
		// Role cycling needs a set-role option and a plain left or right click. Every other click,
		// and all clicks when the option is null, falls through to the drop check.
		if (this.hasSetRole() && (clickType == ClickType.LEFT || clickType == ClickType.RIGHT)) {
			Role newRole;
			if (this.trustList.isTrusted(targetUID)) {
				// An already trusted member needs the set-role flag to be changed, while a target
				// not yet trusted skips that check and takes the next role.
				if (!this.checkSetRoleAccess(clickEvent)) {
					return false;
				}

				if (clickType == ClickType.LEFT) {
					// left click takes the role with the previous id, but never the owner role
					Role currentRole = this.trustList.getRole(targetUID);
					Role previous = currentRole.previous();
					newRole = previous != Role.OWNER ? previous : null;
				} else {
					newRole = this.trustList.getRole(targetUID).next();
				}
			} else {
				newRole = this.trustList.getRole(targetUID).next();
			}

			// A null newRole, as produced by the owner guard, ends the click without any change.
			if (newRole == null) {
				return false;
			}

			if (!this.checkPriority(newRole, targetUID, clickEvent)) {
				return false;
			}

			try {
				// A ConfigException or IllegalArgumentException from setRole is reported as false,
				// so only a successful write returns true.
				this.trustList.setRole(targetUID, newRole);
			} catch (ConfigException | IllegalArgumentException ignored) {
				return false;
			}

			return true;
		} else if (clickType != ClickType.MIDDLE && clickType == ClickType.DROP) {
			if (!this.trustList.checkManagementSetting(playerData.getPlayer(), this.untrustFlag, false)) {
				ChildMenuItem.createWithPlaceholders(this, "noaccess_untrust", clickEvent, null, null, null, null);
			} else {
				Role target = this.trustList.getRole(targetUID);
				if (this.trustList.canManage(playerData.getPlayer(), target)) {
					return canChange(targetUID, clickEvent);
				} else {
					ChildMenuItem.createWithPlaceholders(this, "failure_priority", clickEvent, new String[]{"{role}", "{bypass}"}, () -> new String[]{target.getStrippedName(), SpawnerPluginCore.getInstance().getPermissionPrefix() + ".admin.priority"}, null, null);
				}
			}

			return false;
		} else {
			return false;
		}
	}

	private static boolean canBypass() {
		return false;
	}

	private boolean hasSetRole() {
		return this.setRoleOption != null;
	}

	/**
	 * A null event marks the trust chat-input path and defers to canTrust. A click event defers
	 * to canUntrust.
	 */
	private boolean canChange(UUID targetUID, @Nullable InventoryClickEvent clickEvent) {
		if (clickEvent == null) {
			return this.canTrust();
		} else {
			return this.canUntrust();
		}
	}

	protected abstract boolean shouldReopen();
}
