/*
 * Keeps an in-memory map from UUID to PlayerRecord and refreshes it on a repeating schedule. Each
 * run adds or renames the online players, then works through a queue of records whose last update
 * is at least 120 minutes old and calls update on each. Lookups by UUID or name fall back to
 * defaultPlayerData, which must be set before any of them misses. A second task, started in the
 * constructor, asks the database to save the player cache.
 */
package me.selsarel.upgradeablespawners.core.tasks;

import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.player.PlayerRecord;
import me.selsarel.upgradeablespawners.core.time.util.TimeUtils;
import me.selsarel.upgradeablespawners.scheduling.ScheduledTask;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlayerDataManager extends ScheduledTask {
   public static JsonParser jsonParser;
   private final ConcurrentHashMap<UUID, PlayerRecord> playersByUuid = new ConcurrentHashMap<>();
   private final Queue<PlayerRecord> pendingUpdates = new LinkedList<>();
   public PlayerRecord defaultPlayerData;

   public PlayerDataManager() {
      super(2000L, 60000L);
      // The parser is static, so each new manager replaces the one that every reader of this field
      // shares.
      jsonParser = new JsonParser();
      // A separate repeating task whose only work is calling savePlayerCache on the core database;
      // it is started before this manager's own task.
      new ScheduledTask(3600000L, 3600000L) {
         private PlayerDataManager manager;

         @Override
         public final void run() {
            SpawnerPluginCore core = SpawnerPluginCore.getInstance();
            core.database.savePlayerCache();
         }
      }.start();
      this.start();
   }

   public final void updatePlayer(Player player) {
      UUID uuid = player.getUniqueId();
      if (this.playersByUuid.containsKey(uuid)) {
         PlayerRecord playerData = this.getPlayerDataOrDefault(uuid);
         playerData.setName(player.getName());
      } else {
         this.addPlayer(uuid, player.getName());
      }
   }

   public final void addIfAbsent(UUID uuid) {
      if (!this.playersByUuid.containsKey(uuid)) {
         // Creates a record under the fixed name shown; a later updatePlayer call while the player
         // is online replaces it with the real name.
         this.addPlayer(uuid, "Steve");
      }
   }

   public final PlayerRecord addPlayer(UUID uuid, String name) {
      SpawnerPluginCore core = SpawnerPluginCore.getInstance();
      // Any existing entry for the UUID is overwritten by the new record.
      PlayerRecord playerData = core.database.createPlayerData(uuid, name);
      this.playersByUuid.put(uuid, playerData);
      return playerData;
   }

   private boolean isPlayerLoaded(UUID uuid) {
      return this.playersByUuid.containsKey(uuid);
   }

   @NotNull
   private ItemStack getHeadItem(UUID uuid) {
      PlayerRecord playerData = this.playersByUuid.get(uuid);
      return playerData != null ? playerData.getSkullItem() : this.defaultPlayerData.getSkullItem();
   }

   @NotNull
   public final String getPlayerName(UUID uuid) {
      PlayerRecord playerData = this.playersByUuid.get(uuid);
      return playerData != null ? playerData.getName() : this.defaultPlayerData.getName();
   }

   @NotNull
   public final PlayerRecord getPlayerDataOrDefault(UUID uuid) {
      // An unknown UUID gets defaultPlayerData, so the result is null only while that field is
      // unset.
      return this.playersByUuid.getOrDefault(uuid, this.defaultPlayerData);
   }

   @NotNull
   private PlayerRecord getPlayerDataByNameForced(@NotNull String name) {
      return this.findPlayerData(name, true);
   }

   @Nullable
   public final PlayerRecord findPlayerData(@NotNull String name, boolean force) {
      // An exact online match wins. Otherwise names are compared ignoring case, and when several
      // records share a name, the one returned depends on the map's iteration order. force turns
      // the null miss into defaultPlayerData.
      Player onlinePlayer = Bukkit.getPlayerExact(name);
      if (onlinePlayer != null) {
         return this.getPlayerDataOrDefault(onlinePlayer.getUniqueId());
      } else {
         for (PlayerRecord playerData : this.playersByUuid.values()) {
            if (playerData.getName().equalsIgnoreCase(name)) {
               return playerData;
            }
         }

         return force ? this.defaultPlayerData : null;
      }
   }

   @Nullable
   public final PlayerRecord getPlayerDataByName(@NotNull String name) {
      return this.findPlayerData(name, false);
   }

   @Nullable
   public final PlayerRecord getPlayerData(UUID uuid) {
      return this.playersByUuid.get(uuid);
   }

   public final Collection<PlayerRecord> getPlayers() {
      return this.playersByUuid.values();
   }

   @NotNull
   private String getPlayerTag(UUID uuid) {
      PlayerRecord playerData = this.playersByUuid.get(uuid);
      return playerData != null ? playerData.getSkin() : this.defaultPlayerData.getSkin();
   }

   @NotNull
   private UUID getPlayerUuidForced(String name) {
      return this.findPlayerUuid(name, true);
   }

   @Nullable
   public final UUID findPlayerUuid(String name, boolean force) {
      Player onlinePlayer = Bukkit.getPlayerExact(name);
      if (onlinePlayer != null) {
         return onlinePlayer.getUniqueId();
      } else {
         for (PlayerRecord record : this.playersByUuid.values()) {
            if (record.getName().equalsIgnoreCase(name)) {
               return record.getUID();
            }
         }

         return force ? this.defaultPlayerData.getUID() : null;
      }
   }

   private boolean hasPlayer(UUID uuid) {
      return this.playersByUuid.containsKey(uuid);
   }

   public final void putPlayerData(PlayerRecord playerData) {
      this.playersByUuid.put(playerData.getUID(), playerData);
   }

   public final void clearPending() {
      this.pendingUpdates.clear();
   }

   public final void loadOfflinePlayers() {
      for (OfflinePlayer offlinePlayer : Bukkit.getOfflinePlayers()) {
         UUID uuid = offlinePlayer.getUniqueId();
         // Only players without a record are considered. A record with the same name under another
         // UUID is kept if its logout time is later than this player's last play; otherwise it is
         // removed, so the name maps to one record.
         if (!this.playersByUuid.containsKey(uuid)) {
            String name = offlinePlayer.getName();
            if (name != null) {
               PlayerRecord nameCheck = this.findPlayerData(name, false);
               if (nameCheck != null) {
                  // Keep the existing record under this name if it was seen more recently
                  if (nameCheck.getLogoutTime(true) > offlinePlayer.getLastPlayed()) {
                     continue;
                  }

                  this.playersByUuid.remove(nameCheck.getUID());
               }
            }

            // With a null name the name check is skipped and the record is created with that null
            // name.
            this.addPlayer(uuid, offlinePlayer.getName());
         }
      }
   }

   private void removePlayer(UUID uid) {
      this.playersByUuid.remove(uid);
   }

   @Override
   public final void run() {
      try {
         // Online players are refreshed first so they are in the map before it is tested for
         // emptiness.
         Bukkit.getOnlinePlayers().forEach(this::updatePlayer);
         if (this.playersByUuid.isEmpty()) {
            return;
         }

         // The queue is refilled only once it is empty, so a run never adds records that are
         // already waiting.
         if (this.pendingUpdates.isEmpty()) {
            List<PlayerRecord> list = new ArrayList<>(this.playersByUuid.values());
            list.sort(PlayerRecord::compareTo);

            // Queue records whose last update is at least 120 minutes old
            for (PlayerRecord playerData : list) {
               // The scan stops at the first record under 120 minutes old, so only the records
               // ahead of it in compareTo order are queued.
               if (TimeUtils.elapsedUnits(playerData.getLastUpdated().getTime(), "m") < 120) {
                  break;
               }

               this.pendingUpdates.add(playerData);
            }
         }

         int processed = 0;

         // processed is checked before it is raised, so at most 601 records are handled per run.
         while (!this.pendingUpdates.isEmpty() && processed <= 600) {
            PlayerRecord playerData = this.pendingUpdates.peek();
            processed++;

            try {
               // The head is polled only after update returns or throws FileNotFoundException,
               // which is tested before its parent IOException. Any other IOException or error
               // stops the run and leaves the record at the head for the next run, and only non-IO
               // errors are logged.
               playerData.update();
            } catch (Throwable e) {
               if (!(e instanceof FileNotFoundException)) {
                  if (!(e instanceof IOException)) {
                     SpawnerPluginCore.getInstance().error("Failed to update player name and skin.", e);
                  }
                  break;
               }
            }

            this.pendingUpdates.poll();
         }
      } catch (Throwable e) {
         this.logError(e, "Failed to run player name updater.");
      }
   }
}
