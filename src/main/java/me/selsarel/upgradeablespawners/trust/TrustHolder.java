/*
 * Describes an object tied to a Bukkit world that exposes owner and general role flags, plus
 * refresh, save, enabled and loaded state.
 */
package me.selsarel.upgradeablespawners.trust;

import me.selsarel.upgradeablespawners.core.api.role.flag.PlayerFlag;

import org.bukkit.World;
import org.jetbrains.annotations.NotNull;

public interface TrustHolder {
    PlayerFlag[] getOwnerRoles();

    PlayerFlag[] getRoles();

    void refresh();

    @NotNull
    World getWorld();

    boolean isEnabled();

    void save();

    boolean isLoaded();
}
