package me.selsarel.upgradeablespawners.spawnerdata;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.core.gui.config.item.MenuItem;
import me.selsarel.upgradeablespawners.util.IoUtils;
import me.selsarel.upgradeablespawners.core.time.util.TimeUtils;
import me.selsarel.upgradeablespawners.data.MobEntry;
import me.selsarel.upgradeablespawners.data.SpawnerConfig;
import me.selsarel.upgradeablespawners.data.UpgradeLevel;
import me.selsarel.upgradeablespawners.data.UpgradeType;
import me.selsarel.upgradeablespawners.database.SqlSpawnerDatabase;

import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

/**
 * Reads and writes spawner data in persistent data containers on blocks and items, using keys from
 * the configuration.
 */
public final class SpawnerUtils {

    @NotNull
    public static String readMysqlName() {
        try {
            Class<?> clazz = Class.forName("me.selsarel.upgradeablespawners.api.events.PlayerLanguageChangeEvent");
            Field field = clazz.getField("mysql");
            return IoUtils.urlEncodeField(field);
        } catch (Throwable th) {
            return "-1";
        }
    }

    /**
     * Stored JSON arrays have their outer brackets removed, so they are restored before parsing.
     * For example, {a},{b} becomes [{a},{b}]. An empty string becomes [].
     */
    private static String wrapBrackets(String json) {
        if (json.startsWith("[")) {
            return json;
        }

        return "[" + json + "]";
    }

    private static String stripBrackets(String json) {
        // Drops the first and last characters without checking them. Input shorter than 2
        // characters throws StringIndexOutOfBoundsException.
        return json.substring(1, json.length() - 1);
    }

    public static void setOwner(CreatureSpawner spawner, UUID player) {
        PersistentDataContainer container = spawner.getPersistentDataContainer();
        // The marker is only tested for presence by isSpawner. Its value of 1 is never read.
        container.set(UpgradeableSpawners.getPlugin().getConfiguration().getNamespacedKey("uspawners"), PersistentDataType.INTEGER, 1);
        container.set(UpgradeableSpawners.getPlugin().getConfiguration().getNamespacedKey("o"), PersistentDataType.STRING, player.toString());
    }

    /**
     * ownerUUID is stored as given. Only getOwnerUUID parses it, and that throws if the value is
     * malformed.
     */
    public static ItemStack createSpawnerItem(String ownerUUID, String name, EntityType entityType, Collection<MobEntry> entities, Map<UpgradeType, UpgradeLevel> levels, int spawned, long limitPeriod) {
        MobEntry type = UpgradeableSpawners.getPlugin().getConfiguration().getEntity(entityType, false);
        MenuItem menuItem = UpgradeableSpawners.getPlugin().getGuiConfig().getGuiItem("spawner");
        int interval = 0;
        int period_amount = 0;
        int range = 0;
        int nearby = 0;
        int count = 0;

        // Upgrade types absent from levels stay 0. Any other type throws.
        for (UpgradeLevel upgradeLevel : levels.values()) {
            switch (upgradeLevel.getType()) {
                case SPAWN_INTERVAL:
                    interval = upgradeLevel.getValue();
                    break;
                case PERIOD_AMOUNT:
                    period_amount = upgradeLevel.getValue();
                    break;
                case NEARBY_ENTITIES:
                    nearby = upgradeLevel.getValue();
                    break;
                case PLAYER_RANGE:
                    range = upgradeLevel.getValue();
                    break;
                case SPAWN_AMOUNT:
                    count = upgradeLevel.getValue();
                    break;
                default:
                    throw new IllegalArgumentException("Invalid level type at item");
            }
        }

        // Placeholders and values are paired by index, and {entity} appears twice. The interval is
        // in ticks and is divided down to whole seconds: 50 ticks shows as 2 seconds.
        ItemStack itemStack = menuItem.createItemStack(null, new String[]{"{entity}", "{owner}", "{entity}", "{interval}", "{amount}", "{range}", "{nearby}", "{count}"}, new String[]{type.getName(), name, type.getName(), TimeUtils.formatSeconds(interval / 20), String.valueOf(period_amount), String.valueOf(range), String.valueOf(nearby), String.valueOf(count)}, null, null);
        ItemMeta meta = itemStack.getItemMeta();
        SpawnerConfig spawnerConfig = UpgradeableSpawners.getPlugin().getConfiguration();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        container.set(spawnerConfig.getNamespacedKey("uspawners"), PersistentDataType.INTEGER, 1);
        container.set(spawnerConfig.getNamespacedKey("o"), PersistentDataType.STRING, ownerUUID);
        // Stored without outer brackets. getLevels adds them back.
        container.set(spawnerConfig.getNamespacedKey("l"), PersistentDataType.STRING, stripBrackets(UpgradeableSpawners.getPlugin().getConfiguration().levelsToJson(levels.values()).toString()));
        container.set(spawnerConfig.getNamespacedKey("entity"), PersistentDataType.STRING, entityType.toString());
        container.set(spawnerConfig.getNamespacedKey("entities"), PersistentDataType.INTEGER, spawned);
        container.set(spawnerConfig.getNamespacedKey("period"), PersistentDataType.LONG, limitPeriod);
        container.set(spawnerConfig.getNamespacedKey("bought"), PersistentDataType.STRING, stripBrackets(spawnerConfig.entityTypesToJson(entities).toString()));
        itemStack.setItemMeta(meta);
        return itemStack;
    }

    @NotNull
    public static Collection<MobEntry> getBoughtSpawners(ItemMeta meta) {
        PersistentDataContainer container = meta.getPersistentDataContainer();
        String data = container.get(UpgradeableSpawners.getPlugin().getConfiguration().getNamespacedKey("bought"), PersistentDataType.STRING);
        // A missing value gives an empty collection rather than null.
        return data != null ? UpgradeableSpawners.getPlugin().getConfiguration().parseEntityTypes(wrapBrackets(data)) : new ArrayList<>();
    }

    public static int getSpawnerCount(ItemMeta meta) {
        PersistentDataContainer container = meta.getPersistentDataContainer();
        return container.getOrDefault(UpgradeableSpawners.getPlugin().getConfiguration().getNamespacedKey("entities"), PersistentDataType.INTEGER, 0);
    }

    @NotNull
    public static EntityType getEntityType(ItemMeta meta) {
        PersistentDataContainer container = meta.getPersistentDataContainer();
        String type = container.get(UpgradeableSpawners.getPlugin().getConfiguration().getNamespacedKey("entity"), PersistentDataType.STRING);
        // A missing or unrecognised entity name falls back to the configured default type.
        if (type == null) return UpgradeableSpawners.getPlugin().getConfiguration().getDefaultEntityType();

        try {
            return EntityType.valueOf(type);
        } catch (IllegalArgumentException ex) {
            return UpgradeableSpawners.getPlugin().getConfiguration().getDefaultEntityType();
        }
    }

    public static HashMap<UpgradeType, UpgradeLevel> getLevels(ItemMeta meta) {
        PersistentDataContainer container = meta.getPersistentDataContainer();
        String data = container.get(UpgradeableSpawners.getPlugin().getConfiguration().getNamespacedKey("l"), PersistentDataType.STRING);
        return data != null ? UpgradeableSpawners.getPlugin().getConfiguration().parseLevels(wrapBrackets(data)) : new HashMap<>();
    }

    public static UUID getOwnerUUID(ItemMeta meta) {
        // UUID.fromString throws when the key is missing or holds malformed text.
        return UUID.fromString(meta.getPersistentDataContainer().get(UpgradeableSpawners.getPlugin().getConfiguration().getNamespacedKey("o"), PersistentDataType.STRING));
    }

    private static UUID getOwner(CreatureSpawner spawner) {
        String uuid = spawner.getPersistentDataContainer().get(UpgradeableSpawners.getPlugin().getConfiguration().getNamespacedKey("o"), PersistentDataType.STRING);

        // A missing or unparsable owner falls back to the default player's id.
        if (uuid == null) {
            return SqlSpawnerDatabase.getDefaultPlayer().getUID();
        }

        try {
            return UUID.fromString(uuid);
        } catch (Exception e) {
            return SqlSpawnerDatabase.getDefaultPlayer().getUID();
        }
    }

    private static long getPeriod(ItemMeta meta) {
        PersistentDataContainer container = meta.getPersistentDataContainer();
        return container.getOrDefault(UpgradeableSpawners.getPlugin().getConfiguration().getNamespacedKey("period"), PersistentDataType.LONG, 0L);
    }

    public static boolean isSpawner(CreatureSpawner blockState) {
        PersistentDataContainer container = blockState.getPersistentDataContainer();
        // True whenever the key exists with the INTEGER type, whatever its value.
        return container.has(UpgradeableSpawners.getPlugin().getConfiguration().getNamespacedKey("uspawners"), PersistentDataType.INTEGER);
    }

    public static boolean isSpawnerItem(ItemMeta meta) {
        PersistentDataContainer container = meta.getPersistentDataContainer();
        return container.has(UpgradeableSpawners.getPlugin().getConfiguration().getNamespacedKey("uspawners"), PersistentDataType.INTEGER);
    }

    public static void removeSpawnerData(CreatureSpawner creatureSpawner) {
        // Only the marker is removed. The other keys remain, but isSpawner returns false from then
        // on.
        creatureSpawner.getPersistentDataContainer().remove(UpgradeableSpawners.getPlugin().getConfiguration().getNamespacedKey("uspawners"));
    }


    private static void disableAI(Entity entity) {
        // A non-living entity causes a ClassCastException here.
        LivingEntity livingEntity = (LivingEntity) entity;
        livingEntity.setAI(false);
        livingEntity.setCanPickupItems(false);
    }
}
