// Stand-in of the Bukkit API: org.bukkit.permissions.Permissible (with ServerOperator's isOp folded in).
package org.bukkit.permissions;

import java.util.Set;

public interface Permissible {
    boolean hasPermission(String name);

    boolean isOp();

    Set<PermissionAttachmentInfo> getEffectivePermissions();
}
