// Stand-in of the Bukkit API: org.bukkit.permissions.Permission (a node declared in plugin.yml).
package org.bukkit.permissions;

public class Permission {
    private final String name;
    private final String defaultValue;

    /** defaultValue is plugin.yml's "default": true, false, op or not op (op when absent, as in Bukkit). */
    public Permission(String name, String defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue == null ? "op" : defaultValue.toLowerCase(java.util.Locale.ROOT);
    }

    /** What a player who has not been given or denied the node gets. */
    public boolean getDefault(boolean op) {
        return switch (defaultValue) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op", "notop" -> !op;
            default -> op;
        };
    }

    public String getName() {
        return name;
    }
}
