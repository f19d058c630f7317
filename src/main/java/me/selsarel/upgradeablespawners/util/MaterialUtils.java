package me.selsarel.upgradeablespawners.util;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.jetbrains.annotations.Nullable;

public final class MaterialUtils {
    private MaterialUtils() {
    }

    /**
     * The material of that name (any case), or null; when warn is set an unknown name logs warnMessage.
     */
    @Nullable
    public static Material findMaterial(String name, boolean warn, String warnMessage) {
        try {
            return Material.valueOf(TextUtils.toUpper(name));
        } catch (IllegalArgumentException e) {
            if (warn) {
                Bukkit.getLogger().warning(warnMessage);
            }
            return null;
        }
    }
}
