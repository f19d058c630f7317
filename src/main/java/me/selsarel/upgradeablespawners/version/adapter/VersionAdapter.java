package me.selsarel.upgradeablespawners.version.adapter;

import java.lang.reflect.InvocationTargetException;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.Plugin;

/**
 * What differs between server versions: the version itself, hex colors and the server internals reached by
 * reflection.
 */
public interface VersionAdapter {
    /**
     * A hex color as written in messages: {#rrggbb}.
     */
    Pattern HEX_COLOR_PATTERN = Pattern.compile("\\{#[A-Fa-f0-9]{6}}");

    /**
     * The text with its & color codes and {#rrggbb} hex colors in the server's § form.
     */
    String formatMessage(String text);

    /**
     * Builds the server's internal entity of the type at the location without adding it to the world:
     * {internal entity, Bukkit entity}.
     */
    static Object[] createNmsEntity(EntityType type, Location location) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Object world = ReflectionUtil.getCraftBukkitClass("CraftWorld").cast(location.getWorld());
        Object nmsEntity = world.getClass().getMethod("createEntity", Location.class, Class.class).invoke(world, location, type.getEntityClass());
        return new Object[]{nmsEntity, nmsEntity.getClass().getMethod("getBukkitEntity").invoke(nmsEntity)};
    }

    /**
     * Sends the changed command tree to the players; servers without it throw NoSuchMethodException.
     */
    static void syncCommands() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Bukkit.getServer().getClass().getMethod("syncCommands").invoke(Bukkit.getServer());
    }

    enum ServerVersion {
        v1_15, v1_16, v1_17, v1_18, v1_19, v1_20, v1_21;

        /**
         * The version from the server's package (v1_16_R3) or, on servers without one, from its
         * Minecraft version; the newest known version when neither names one.
         */
        public static ServerVersion detectVersion(Plugin plugin) {
            String version = ReflectionUtil.getServerPackageVersion();
            if (version.isEmpty()) {
                version = "v" + plugin.getServer().getBukkitVersion().split("-")[0].replace('.', '_');
            }
            for (ServerVersion value : values()) {
                if (version.equals(value.name()) || version.startsWith(value.name() + "_")) {
                    return value;
                }
            }
            return v1_21;
        }
    }
}
