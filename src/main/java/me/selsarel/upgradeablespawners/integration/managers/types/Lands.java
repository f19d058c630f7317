/*
 * Registers a spawner-count requirement on each land level and nation level whose config has a
 * requirements.upgradeablespawners.spawners section, once the Lands API reports it has loaded. A
 * land's value is counted from the per-chunk spawner totals in the plugin database. A nation's
 * value is the sum of its lands' cached values. After onEnable registers this listener, spawner
 * place and break events shift the cached count of the land at the spawner by +1 or -1. The land
 * and nation blocks parse the same keys; only the requirement type and how the value is computed
 * differ.
 */
package me.selsarel.upgradeablespawners.integration.managers.types;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import me.selsarel.lands.api.MemberHolder;
import me.selsarel.lands.api.land.ChunkCoordinate;
import me.selsarel.lands.api.land.Land;
import me.selsarel.lands.api.levels.Level;
import me.selsarel.lands.api.levels.requirement.CachedRequirement;
import me.selsarel.lands.api.levels.requirement.Requirement;
import me.selsarel.lands.api.nation.Nation;
import me.selsarel.upgradeablespawners.database.model.chunk.ChunkKey;
import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.api.events.SpawnerBreakEvent;
import me.selsarel.upgradeablespawners.api.events.SpawnerPlaceEvent;
import me.selsarel.upgradeablespawners.bentobox.LandsProvider;
import me.selsarel.upgradeablespawners.util.TextUtils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Lands extends LandsProvider implements Listener {
 public Lands(Plugin plugin, String name) {
  super(plugin, name);
  // The levels handler is read inside the load callback, so requirements are added only after the
  // API has loaded.
  this.api.onLoad(() -> {
   @Nullable Map<? extends Level, ConfigurationSection> landLevels;
   if ((landLevels = this.api.getLevelsHandler().getLandSection()) != null) {
    for (var entry : landLevels.entrySet()) {
     @Nullable ConfigurationSection requirement;
     if ((requirement = entry.getValue()
      .getConfigurationSection("requirements.upgradeablespawners.spawners")) != null) {
      // A missing "required" key gives 0 and a negative one is raised to 0, so -5 becomes 0.
      final int value = Math.max(requirement.getInt("required", 0), 0);
      final String reqName = TextUtils.formatMessage(
       requirement.getString("title", "Requirement Name"));
      // Every description line is passed through TextUtils.formatMessage before the list goes to
      // the requirement, and the title gets the same treatment.
      final List<String> description = requirement.getStringList("description");
      for (int i = 0; i < description.size(); i++) {
       description.set(i, TextUtils.formatMessage(description.get(i)));
      }
      entry.getKey()
       .addRequirement(
        new CachedRequirement(UpgradeableSpawners.getPlugin(), "upgradeablespawners_spawners", reqName, description,
         value, String.valueOf(value)) {
         @Override
         public float retrieveValue(@NotNull MemberHolder holder) {
          Land land = (Land) holder;
          int spawners = 0;
          for (var world : UpgradeableSpawners.getPlugin().getDatabase().getWorlds()) {
           Collection<ChunkCoordinate> chunks;
           // A null collection means the land has no chunks in that world, so the world is
           // skipped.
           if ((chunks = land.getChunks(world.worldName)) != null) {
            for (ChunkCoordinate chunkCoordinate : chunks) {
             ChunkKey key = new ChunkKey(chunkCoordinate.getX(), chunkCoordinate.getZ());
             spawners += world.chunkSpawners.getOrDefault(key, 0);
            }
           }
          }
          return spawners;
         }

         @Override
         @NotNull
         public String getProgressDisplay(@NotNull MemberHolder memberHolder) {
          // The float value is truncated to int before display, so 4.0 with a required value of 10
          // reads "4/10".
          return ((int) this.getValue(memberHolder)) + "/" + value;
         }
        });
     }
    }
   }
   @Nullable Map<? extends Level, ConfigurationSection> nationLevels;
   if ((nationLevels = this.api.getLevelsHandler().getNationSection()) != null) {
    for (var entry : nationLevels.entrySet()) {
     @Nullable ConfigurationSection requirement;
     if ((requirement = entry.getValue()
      .getConfigurationSection("requirements.upgradeablespawners.spawners")) != null) {
      final int value = Math.max(requirement.getInt("required", 0), 0);
      final String reqName = TextUtils.formatMessage(
       requirement.getString("title", "Requirement Name"));
      final List<String> description = requirement.getStringList("description");
      for (int i = 0; i < description.size(); i++) {
       description.set(i, TextUtils.formatMessage(description.get(i)));
      }
      entry.getKey()
       .addRequirement(
        new Requirement(UpgradeableSpawners.getPlugin(), "upgradeablespawners_spawners", reqName,
         description, value, String.valueOf(value)) {

         @Override
         @NotNull
         public String getProgressDisplay(@NotNull MemberHolder memberHolder) {
          return ((int) this.getValue(memberHolder)) + "/" + value;
         }

         @Override
         public float getValue(@NotNull MemberHolder holder) {
          return Lands.this.getSpawners((Nation) holder);
         }
        });
     }
    }
   }
  });
 }


 @Override
 public void onEnable() {
  Bukkit.getPluginManager().registerEvents(this, UpgradeableSpawners.getPlugin());
 }

 /**
  * MONITOR priority with ignoreCancelled means only breaks and places that were not cancelled
  * change the count.
  */
 @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
 public void onSpawnerBreak(SpawnerBreakEvent e) {
  handle(e.getSpawner().getCoordinate().getLocation(), -1);
 }

 @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
 public void onSpawnerPlace(SpawnerPlaceEvent e) {
  handle(e.getSpawner().getCoordinate().getLocation(), 1);
 }

 /**
  * Sums each member land's cached spawner requirement, so lands holding 2 and 5 give 7.
  */
 private float getSpawners(Nation nation) {
  float spawners = 0;
  for (Land land : nation.getLands()) {
   spawners += land.getCachedRequirement("upgradeablespawners_spawners");
  }
  return spawners;
 }

 /**
  * A location outside any land is ignored. Otherwise the land's cached value is shifted by modify,
  * which is -1 on break and +1 on place.
  */
 private void handle(Location location, int modify) {
  Land land;
  if ((land = this.api.getLand(location)) == null) {
   return;
  }
  land.modifyRequirementCache("upgradeablespawners_spawners", modify, true);
 }
}
