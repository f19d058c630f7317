/*
 * Classifies a configured item key by the text before its first underscore, and strips that prefix
 * again to get the bare id.
 */
package me.selsarel.upgradeablespawners.core.gui.config.item;

import me.selsarel.upgradeablespawners.util.TextUtils;

import org.jetbrains.annotations.NotNull;

public enum ItemType {

    NORMAL,
    PLACEHOLDER,
    CHILD,
    CUSTOM,
    REFRESH,
    ENTRY;

    /**
     * For "placeholder_info" the split is at index 11, and "placeholder" goes through
     * TextUtils.toUpper and valueOf to PLACEHOLDER. A key with no underscore or an unknown prefix
     * gives NORMAL.
     */
    @NotNull
    public static ItemType parseType(String item) {
        int index = item.indexOf("_");

        if (index != -1) {
            try {
                return ItemType.valueOf(TextUtils.toUpper(item.substring(0, index)));
            } catch (IllegalArgumentException ignored) {
            }
        }

        return ItemType.NORMAL;
    }

    /**
     * NORMAL and CUSTOM keep the whole key; PLACEHOLDER drops 12 characters, giving "info".
     */
    @NotNull
    public final String stripPrefix(String input) {
        return this == NORMAL || this == CUSTOM ? input : input.substring(this.toString().length() + 1);
    }

    public final boolean isDynamic() {
        return this == PLACEHOLDER || this == CUSTOM;
    }

    public final boolean isChild() {
        return this == CHILD || this == ENTRY;
    }
}
