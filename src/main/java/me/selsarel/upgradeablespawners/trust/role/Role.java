/*
 * Defines the fixed ranking of trust roles, each with an id used for storage and a priority used
 * for comparing rank. Each constant also holds its own management and role flag sets and a display
 * name. Because enum constants are shared across the whole program, changing those sets or the
 * name affects every trust list. The id map is filled once all constants exist, and it drives
 * lookup by id and stepping between neighbouring roles.
 */
package me.selsarel.upgradeablespawners.trust.role;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import me.selsarel.upgradeablespawners.core.api.role.flag.Flag;
import me.selsarel.upgradeablespawners.core.api.role.flag.PlayerFlag;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public enum Role {
	OWNER(0, 100),
	ADMIN(1, 99),
	MEMBER(2, 98),
	VISITOR(3, 0);

	private static final Map<Integer, Role> ID_MAP = new HashMap<>();

	static {
		// Enum constants are built before this static block runs, so values() is complete here.
		for (Role role : values()) {
			ID_MAP.put(role.id, role);
		}
	}

	private final int id;
	private final int priority;

	private Set<PlayerFlag> managementSettings = new HashSet<>();
	private Set<PlayerFlag> roleSettings = new HashSet<>();

	private String name;
	private String strippedName;

	Role(int id, int priority) {
		this.id = id;
		this.priority = priority;
		this.name = this.toString();
		this.strippedName = this.name;
	}

	public static Role fromId(int id) {
		// Unknown ids resolve to MEMBER instead of null.
		return ID_MAP.getOrDefault(id, Role.MEMBER);
	}

	public final void addSetting(PlayerFlag flag) {
		managementSettings.add(flag);
	}

	private void addRoleSetting(PlayerFlag permission) {
		roleSettings.add(permission);
	}

	public final boolean canManage(Player player, PlayerFlag flag) {
		return hasManagement(flag) || player.hasPermission(flag.getBypassPermission());
	}

	public final boolean canUseSetting(Player player, PlayerFlag flag) {
		return hasRoleSetting(flag) || player.hasPermission(flag.getBypassPermission());
	}

	public final Role next() {
		// Steps down in rank and stops before VISITOR. MEMBER and VISITOR both return null, as
		// does any id with no neighbour.
		Role role = ID_MAP.get(this.id + 1);
		return role != Role.VISITOR ? role : null;
	}

	public final int getId() {
		return this.id;
	}

	public final String getName() {
		return name;
	}

	private void setName(String name) {
		// Spaces are removed before stripping colour codes, so the stripped name also has no
		// spaces.
		name = name.replace(" ", "");
		this.name = name;
		this.strippedName = ChatColor.stripColor(name);
	}

	public final String getStrippedName() {
		return strippedName;
	}

	public final int getPriority() {
		return priority;
	}

	public final Role previous() {
		// Steps up in rank and stops before OWNER, so ADMIN and OWNER both return null.
		Role role = ID_MAP.get(this.id - 1);
		return role != Role.OWNER ? role : null;
	}

	public final boolean hasManagement(PlayerFlag flag) {
		return managementSettings.contains(flag);
	}

	public final boolean hasRoleSetting(PlayerFlag permission) {
		return roleSettings.contains(permission);
	}

	public final void setManagementSettings(Set<? extends Flag> flags) {
		// The given set is stored directly without copying, so later changes to it are seen by
		// this role.
		this.managementSettings = (Set<PlayerFlag>) flags;
	}

	public final void setRoleSettings(Set<? extends Flag> flags) {
		this.roleSettings = (Set<PlayerFlag>) flags;
	}
}
