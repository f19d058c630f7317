// Stand-in for the Lands API's RoleType.
package me.selsarel.lands.api.role.enums;

public enum RoleType {
    OWNER, NORMAL, VISITOR
}
