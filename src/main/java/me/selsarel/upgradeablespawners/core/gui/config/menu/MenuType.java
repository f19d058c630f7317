/*
 * Classifies a menu key by the prefix before its first underscore, defaulting to STATIC, and
 * strips that prefix.
 */
package me.selsarel.upgradeablespawners.core.gui.config.menu;

import me.selsarel.upgradeablespawners.util.TextUtils;

import org.jetbrains.annotations.NotNull;

public enum MenuType {

    STATIC,
    LIST,
    COMMON;

    @NotNull
    public static MenuType parseType(String menu) {
        int index = menu.indexOf("_");

        if (index != -1) {
            try {
                return MenuType.valueOf(TextUtils.toUpper(menu.substring(0, index)));
            } catch (IllegalArgumentException ignored) {
            }
        }

        return MenuType.STATIC;
    }

    /**
     * LIST turns "list_spawners" into "spawners" by dropping five characters. An input shorter
     * than that, such as "list", comes back unchanged through the caught exception.
     */
    @NotNull
    public final String stripPrefix(String input) {
        if (this != STATIC) {
            try {
                return input.substring(this.toString().length() + 1);
            } catch (IndexOutOfBoundsException e) {
                return input;
            }
        }

        return input;
    }
}
