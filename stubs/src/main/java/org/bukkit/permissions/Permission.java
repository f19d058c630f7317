// Stand-in of the Bukkit API: org.bukkit.permissions.Permission (a node declared in plugin.yml).
package org.bukkit.permissions;

public class Permission {
    private final String name;

    public Permission(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
