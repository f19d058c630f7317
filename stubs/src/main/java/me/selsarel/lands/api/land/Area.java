// Stand-in for the Lands API's Area (a part of a land with roles and flags).
package me.selsarel.lands.api.land;

import java.util.UUID;

import me.selsarel.lands.api.flags.types.RoleFlag;
import me.selsarel.lands.api.role.Role;

import org.bukkit.entity.Player;

public interface Area {
    Role getRole(UUID uuid);

    boolean isTrusted(UUID uuid);

    boolean hasFlag(Player player, RoleFlag flag, boolean sendMessage);
}
