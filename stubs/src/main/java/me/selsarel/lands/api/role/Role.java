// Stand-in for the Lands API's Role (a player's role in an area).
package me.selsarel.lands.api.role;

import me.selsarel.lands.api.role.enums.RoleType;

public interface Role {
    RoleType getType();
}
