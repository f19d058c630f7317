// Stand-in of the Bukkit API: org.bukkit.permissions.PermissionAttachmentInfo (one node a permissible holds).
package org.bukkit.permissions;

public class PermissionAttachmentInfo {
    private final Permissible permissible;
    private final String permission;
    private final boolean value;

    /** The stand-in keeps no attachment objects: attachment is always null. */
    public PermissionAttachmentInfo(Permissible permissible, String permission, Object attachment, boolean value) {
        this.permissible = permissible;
        this.permission = permission;
        this.value = value;
    }

    public Permissible getPermissible() {
        return permissible;
    }

    public String getPermission() {
        return permission;
    }

    public boolean getValue() {
        return value;
    }
}
