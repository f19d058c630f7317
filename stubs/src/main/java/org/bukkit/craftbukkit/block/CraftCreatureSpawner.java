// Stand-in of the host server's spawner block state (org.bukkit.craftbukkit.block.CraftCreatureSpawner); vanilla defaults.
package org.bukkit.craftbukkit.block;

import java.util.List;
import org.bukkit.configuration.ConfigurationSection;

import org.bukkit.Material;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.craftbukkit.persistence.CraftPersistentDataContainer;
import org.bukkit.entity.EntityType;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Holds spawner settings as plain fields that start at vanilla's defaults and are saved to and
 * loaded from a configuration section, which the server's spawner state does not offer. Each copy
 * gets its own data container.
 */
public class CraftCreatureSpawner extends CraftBlockState implements CreatureSpawner {
    private EntityType spawnedType = EntityType.PIG;
    private int delay = 20, minSpawnDelay = 200, maxSpawnDelay = 800, spawnCount = 4;
    private int requiredPlayerRange = 16, spawnRange = 4, maxNearbyEntities = 6;
    private CraftPersistentDataContainer pdc = new CraftPersistentDataContainer();

    /** A detached spawner state, as a spawner item's block state meta holds it. */
    public CraftCreatureSpawner() {
        super(Material.SPAWNER);
    }

    @Override
    public CraftCreatureSpawner copy() {
        CraftCreatureSpawner copy = (CraftCreatureSpawner) super.copy();
        copy.pdc = pdc.copy();
        return copy;
    }

    @Override public EntityType getSpawnedType() { return spawnedType; }
    @Override public void setSpawnedType(EntityType type) { this.spawnedType = type; }
    @Override public int getDelay() { return delay; }
    @Override public void setDelay(int delay) { this.delay = delay; }
    @Override public int getMinSpawnDelay() { return minSpawnDelay; }

    @Override
    public void setMinSpawnDelay(int delay) {
        if (delay > maxSpawnDelay) throw new IllegalArgumentException("Minimum Spawn Delay must be less than or equal to Maximum Spawn Delay");
        this.minSpawnDelay = delay;
    }

    @Override public int getMaxSpawnDelay() { return maxSpawnDelay; }

    @Override
    public void setMaxSpawnDelay(int delay) {
        if (delay <= 0) throw new IllegalArgumentException("Maximum Spawn Delay must be greater than 0.");
        if (delay < minSpawnDelay) throw new IllegalArgumentException("Maximum Spawn Delay must be greater than or equal to Minimum Spawn Delay");
        this.maxSpawnDelay = delay;
    }

    @Override public int getSpawnCount() { return spawnCount; }
    @Override public void setSpawnCount(int count) { this.spawnCount = count; }
    @Override public int getRequiredPlayerRange() { return requiredPlayerRange; }
    @Override public void setRequiredPlayerRange(int range) { this.requiredPlayerRange = range; }
    @Override public int getSpawnRange() { return spawnRange; }
    @Override public void setSpawnRange(int range) { this.spawnRange = range; }
    @Override public int getMaxNearbyEntities() { return maxNearbyEntities; }
    @Override public void setMaxNearbyEntities(int n) { this.maxNearbyEntities = n; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    /** Writes this spawner's state under section, for the world file. */
    public void save(ConfigurationSection section) {
        section.set("spawned", spawnedType.name());
        section.set("delays", List.of(delay, minSpawnDelay, maxSpawnDelay, spawnCount, requiredPlayerRange, spawnRange, maxNearbyEntities));
        section.set("data", pdc.save());
    }

    public void load(ConfigurationSection section) {
        spawnedType = EntityType.valueOf(section.getString("spawned"));
        List<Integer> d = ((List<?>) section.getList("delays")).stream().map(o -> ((Number) o).intValue()).toList();
        delay = d.get(0); minSpawnDelay = d.get(1); maxSpawnDelay = d.get(2); spawnCount = d.get(3);
        requiredPlayerRange = d.get(4); spawnRange = d.get(5); maxNearbyEntities = d.get(6);
        ConfigurationSection data = section.getConfigurationSection("data");
        if (data != null) pdc.load(data.getValues(false));
    }

    @Override
    public String toString() {
        return "SPAWNER{type=" + spawnedType + ",delay=" + delay + ",minDelay=" + minSpawnDelay + ",maxDelay=" + maxSpawnDelay + ",count=" + spawnCount
                + ",playerRange=" + requiredPlayerRange + ",spawnRange=" + spawnRange + ",maxNearby=" + maxNearbyEntities + ",data=" + pdc + "}";
    }
}
