package me.selsarel.upgradeablespawners.version.adapter;

import org.bukkit.Bukkit;

public final class ReflectionUtil {
    private ReflectionUtil() {
    }

    /**
     * The version segment of the server's package (v1_16_R3), or "" where the package has none.
     */
    public static String getServerPackageVersion() {
        String name = Bukkit.getServer().getClass().getPackage().getName();
        String last = name.substring(name.lastIndexOf('.') + 1);
        return last.startsWith("v") ? last : "";
    }

    /**
     * A class of the server implementation, in the package of the server class.
     */
    public static Class<?> getCraftBukkitClass(String name) throws ClassNotFoundException {
        return Class.forName(Bukkit.getServer().getClass().getPackage().getName() + "." + name);
    }
}
