// Stand-in of the Bukkit API: org.bukkit.block.CreatureSpawner (implemented by org.bukkit.craftbukkit.block.CraftCreatureSpawner).
package org.bukkit.block;

import org.bukkit.entity.EntityType;
import org.bukkit.persistence.PersistentDataContainer;

public interface CreatureSpawner extends BlockState {
    EntityType getSpawnedType();
    void setSpawnedType(EntityType type);
    int getDelay();
    void setDelay(int delay);
    int getMinSpawnDelay();
    void setMinSpawnDelay(int delay);
    int getMaxSpawnDelay();
    void setMaxSpawnDelay(int delay);
    int getSpawnCount();
    void setSpawnCount(int count);
    int getRequiredPlayerRange();
    void setRequiredPlayerRange(int range);
    int getSpawnRange();
    void setSpawnRange(int range);
    int getMaxNearbyEntities();
    void setMaxNearbyEntities(int n);
    PersistentDataContainer getPersistentDataContainer();
}
