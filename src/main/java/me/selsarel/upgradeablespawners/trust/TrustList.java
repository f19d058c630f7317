/*
 * Keeps a map from player UUID to Role and answers permission questions from it. Players with no
 * entry count as VISITOR. Exactly one OWNER entry is expected. When there is none, getOwner
 * returns a fallback id. Checks combine the role's flag sets with a per-flag bypass permission,
 * and can message the player on denial. toJson writes the map in the same "uuid:id" form that
 * parse reads back.
 */
package me.selsarel.upgradeablespawners.trust;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.selsarel.upgradeablespawners.core.api.exception.StateException;
import me.selsarel.upgradeablespawners.core.api.role.flag.PlayerFlag;
import me.selsarel.upgradeablespawners.cache.PlayerCache;
import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.util.TextUtils;
import me.selsarel.upgradeablespawners.trust.role.Role;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TrustList {
	/**
	 * Either created here or taken as given by a constructor, so a caller's map stays shared with
	 * this list.
	 */
	private Map<UUID, Role> roles;

	public TrustList() {
		roles = new HashMap<UUID, Role>();
	}

	public TrustList(UUID owner) {
		this();
		roles.put(owner, Role.OWNER);
	}

	/**
	 * The owner is added only when the given map is empty, so an existing map keeps its own
	 * entries untouched.
	 */
	private TrustList(@Nullable UUID ownerUID, @NotNull Map<UUID, Role> trusted) {
		this.roles = trusted;

		if (trusted.isEmpty() && ownerUID != null) { // no members trusted yet
			roles.put(ownerUID, Role.OWNER);
		}
	}

	public TrustList(Map<UUID, Role> trusted) {
		this.roles = trusted;
	}

	@NotNull
	private static UUID findOwner(Map<UUID, Role> map) {
		for (Map.Entry<UUID, Role> entry : map.entrySet()) {
			if (entry.getValue() == Role.OWNER) {
				return entry.getKey();
			}
		}

		return PlayerCache.FALLBACK_ID;
	}

	@NotNull
	public static Map<UUID, Role> parse(JsonArray trusted) {
		Map<UUID, Role> map = new HashMap<>();

		if (trusted != null) {
			for (JsonElement trustedElement : trusted) {
				String[] data = trustedElement.getAsString().split(":");
				UUID uuid = UUID.fromString(data[0]);
				Role role;

				try {
					// Unknown numeric ids do not fail, because fromId maps them to MEMBER; for
					// example "…:7" yields MEMBER.
					role = Role.fromId(Integer.parseInt(data[1]));
				} catch (NumberFormatException ex) {
					try { // fall back to the role name
						role = Role.valueOf(TextUtils.toUpper(data[1]));
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						continue;
					}
				}

				map.put(uuid, role);
			}
		}

		return map;
	}

	private boolean hasRoleSetting(UUID player, PlayerFlag flag) {
		return getRole(player).hasRoleSetting(flag);
	}

	private boolean checkRoleSetting(Player player, PlayerFlag flag, boolean notify) {
		Role role = getRole(player.getUniqueId());

		// Denial needs both the role flag and the bypass permission to be missing; holding either
		// one passes.
		if (!role.hasRoleSetting(flag) && !player.hasPermission(flag.getBypassPermission())) {
			if (notify) {
				// The placeholders {player}, {bypass} and {flag} are filled from the three values
				// in the same order.
				SpawnerPluginCore.getInstance().messages.send(
						SpawnerPluginCore.getInstance().database.getPlayerData(player),
						flag.getMessageKey(),
						new String[] { "{player}", "{bypass}", "{flag}" },
						new String[] { getOwnerName(), flag.getBypassPermission(), flag.toString() });
			}

			return false;
		}

		return true;
	}

	/**
	 * Priority must be strictly higher, so ADMIN (99) can manage MEMBER (98) but MEMBER cannot
	 * manage MEMBER. The admin priority permission allows any target role except OWNER.
	 */
	public final boolean canManage(Player player, Role role) {
		return getRole(player.getUniqueId()).getPriority() > role.getPriority()
				|| (player.hasPermission(SpawnerPluginCore.getInstance().getPermissionPrefix() + ".admin.priority")
						&& role != Role.OWNER);
	}

	private boolean hasManagementSetting(UUID player, PlayerFlag flag) {
		return getRole(player).hasManagement(flag);
	}

	public boolean checkManagementSetting(Player player, PlayerFlag flag, boolean notify) {
		Role role = getRole(player.getUniqueId());

		// Same rule as the role-setting check, but it reads the role's management flags.
		if (!role.hasManagement(flag) && !player.hasPermission(flag.getBypassPermission())) {
			if (notify) {
				SpawnerPluginCore.getInstance().messages.send(
						SpawnerPluginCore.getInstance().database.getPlayerData(player),
						flag.getMessageKey(),
						new String[] { "{player}", "{bypass}", "{flag}" },
						new String[] { getOwnerName(), flag.getBypassPermission(), flag.toString() });
			}

			return false;
		}

		return true;
	}

	/**
	 * If several entries were OWNER, whichever comes first in HashMap iteration wins.
	 */
	public final UUID getOwner() {
		for (Map.Entry<UUID, Role> entry : roles.entrySet()) {
			if (entry.getValue() == Role.OWNER) {
				return entry.getKey();
			}
		}

		return SpawnerPluginCore.getInstance().database.FALLBACK_ID;
	}

	/**
	 * The previous owner's entry is removed rather than demoted, so the old owner stops being
	 * trusted. A new owner who was already a member is overwritten in place.
	 */
	public final void setOwner(UUID owner) {
		try {
			roles.remove(getOwner());
		} catch (IllegalArgumentException ex) {

		}

		roles.put(owner, Role.OWNER);
	}

	public final String getOwnerName() {
		return SpawnerPluginCore.getInstance().getUserRegistry().getPlayerName(getOwner());
	}

	@NotNull
	public final Role getRole(UUID player) {
		return roles.getOrDefault(player, Role.VISITOR);
	}

	/**
	 * This is the map's live key view, so removing from it removes the entries themselves.
	 */
	public final Collection<UUID> getMembers() {
		return roles.keySet();
	}

	private boolean isOwner(UUID owner) {
		if (getRole(owner) == Role.OWNER) {
			return true;
		}

		return false;
	}

	/**
	 * True for any entry, the owner included, even when the stored role is VISITOR.
	 */
	public final boolean isTrusted(UUID player) {
		return roles.containsKey(player);
	}

	public final void setRole(UUID player, Role role) {
		// Ownership can only change through setOwner, which keeps a single OWNER entry.
		if (role == Role.OWNER) {
			throw new IllegalArgumentException("Can't set owner role for a member.");
		}

		if (!isTrusted(player)) {
			throw new IllegalArgumentException("Can't set role for untrusted player.");
		}

		roles.put(player, role);
	}

	private boolean addMember(UUID member) {
		// Returns false when the player already had an entry, which is then reset to MEMBER.
		return roles.put(member, Role.MEMBER) == null;
	}

	public final int getMemberCount() {
		return roles.size();
	}

	@NotNull
	public final JsonArray toJson() {
		JsonArray array = new JsonArray();

		for (Map.Entry<UUID, Role> entry : roles.entrySet()) {
			array.add(entry.getKey().toString() + ":" + entry.getValue().getId());
		}

		return array;
	}

	private boolean removeMember(UUID member) {
		if (getRole(member) == Role.OWNER) {
			throw new StateException("Can't untrust the owner: " + this.toString());
		}

		return roles.remove(member) != null;
	}
}
