/*
 * Turns time spent online into numbered permission rewards. Each run adds 60 to every online
 * player's progress. Then, for each configured permission id, it divides that progress by the time
 * set for the id and raises the player's numbered permission by the quotient, capped by a matching
 * .max permission. When the permission handler is a local cache, the grant goes through a subclass
 * command on the main server thread; otherwise it goes through the handler. Either way the
 * progress is reset once the grant finishes.
 */
package me.selsarel.upgradeablespawners.core.tasks;

import java.util.ArrayList;
import java.util.Map;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.permission.PermissionLookup;
import me.selsarel.upgradeablespawners.core.player.PlayerRecord;
import me.selsarel.upgradeablespawners.scheduling.ScheduledTask;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class TimeRewardTask extends ScheduledTask {
   private static final int rewardIntervalSeconds = 60;
   public static String[] permissionIds;
   /**
    * Both fields are shared by every instance and each constructor overwrites them, so the last
    * task built decides the permissions for all.
    */
   public static Map<String, Integer> permissionTimes;

   private TimeRewardTask(Map<String, Integer> times) {
      super(60000L, 60000L);
      permissionTimes = times;

      // Entries with a time of zero or less are removed from the caller's own map, since
      // permissionTimes refers to the same map; iterating a copy of the keys lets the removal
      // happen during the loop.
      for (String key : new ArrayList<>(times.keySet())) {
         if (times.get(key) <= 0) {
            times.remove(key);
         }
      }

      permissionIds = times.keySet().toArray(new String[0]);
      this.start();
   }

   @Override
   public void run() {
      try {
         PermissionLookup permissionHandler = SpawnerPluginCore.getInstance().getPermissionHandler();

         for (Player player : Bukkit.getOnlinePlayers()) {
            PlayerRecord playerData = SpawnerPluginCore.getInstance().getUserRegistry().getPlayerData(player.getUniqueId());
            if (playerData != null) {
               try {
                  // Every online player with a record gains 60, whether or not any reward follows.
                  playerData.addProgress(rewardIntervalSeconds);

                  for (String permId : permissionIds) {
                     int needed = permissionTimes.get(permId);
                     String perm = SpawnerPluginCore.getInstance().getPermissionPrefix() + "." + permId;
                     if (needed > 0) {
                        int progress = playerData.getProgress(permId);
                        // Integer division: a needed time of 60 with progress 150 gives addition
                        // 2, while progress 50 gives 0 and nothing is granted this run.
                        int addition = progress / needed;
                        if (addition > 0) {
                           int currentPerm = SpawnerPluginCore.getInstance().getPermissionHandler().getPermissionValue(player, perm);
                           // At or above 1000000000 no grant is made and the progress is reset.
                           if (currentPerm >= 1000000000) {
                              playerData.resetProgress(permId);
                              continue;
                           }

                           int newPerm = currentPerm + addition;
                           int max = SpawnerPluginCore.getInstance().getPermissionHandler().getPermissionValue(player, perm + ".max");
                           // A max of 0 means no cap. With current 3, addition 2 and max 4, the
                           // new value is 4; with max 3 the player is already at the cap, so the
                           // progress is reset and nothing is granted.
                           if (max != 0 && max < newPerm) {
                              newPerm = max;
                              if (max <= currentPerm) {
                                 playerData.resetProgress(permId);
                                 continue;
                              }
                           }

                           // The new value is copied into an effectively final local so the lambda
                           // can capture it. The command then runs on the main thread through the
                           // Bukkit scheduler, and progress is reset there even when the command
                           // fails.
                           if (permissionHandler.isLocalCache()) {
                              int finalNewPerm = newPerm;
                              Bukkit.getScheduler().runTask(SpawnerPluginCore.getInstance().getPlugin(), () -> {
                                 if (!this.permissionCommandSucceeded(player, perm, finalNewPerm)) {
                                    SpawnerPluginCore.getInstance()
                                       .warn(
                                          "Permissiong give command for player "
                                             + player.getName()
                                             + " failed. Please make sure you set your permission plugin commands correctly in config."
                                       );
                                 }

                                 playerData.resetProgress(permId);
                              });
                           } else {
                              // Here the reset waits for the handler's update to complete instead
                              // of happening at once.
                              permissionHandler.updateNumberedPermission(player.getUniqueId(), perm, currentPerm, newPerm).thenRun(() -> playerData.resetProgress(permId));
                           }
                        }
                     }
                  }
               } catch (Throwable e) {
                  // A failure for one player is logged and the loop moves on to the next player.
                  this.logError(e, "Failed to calculate time reward for player: " + playerData.toString());
               }
            }
         }
      } catch (Throwable e) {
         this.logError(e, "Failed to progress time reward task.");
      }
   }

   /**
    * Grants the player permission + "." + value when the permission handler is a local cache; false if
    * that failed.
    */
   protected abstract boolean permissionCommandSucceeded(Player player, String permission, int value);

   /**
    * The stored time is unboxed, so an id missing from the map throws NullPointerException.
    */
   private static int getPermissionTime(String id) {
      return permissionTimes.get(id);
   }

   /**
    * Performs, for one player, the same checks, cap and grant as the body of run, using the
    * handler passed in for both the local-cache test and the update.
    */
   private void grantPermissionRewards(PlayerRecord playerData, Player player, PermissionLookup handler) {
      for (String permId : permissionIds) {
         int needed = getPermissionTime(permId);
         String perm = SpawnerPluginCore.getInstance().getPermissionPrefix() + "." + permId;
         if (needed > 0) {
            int progress = playerData.getProgress(permId);
            int addition = progress / needed;
            if (addition > 0) {
               int currentPerm = SpawnerPluginCore.getInstance().getPermissionHandler().getPermissionValue(player, perm);
               if (currentPerm >= 1000000000) {
                  playerData.resetProgress(permId);
                  continue;
               }

               int newPerm = currentPerm + addition;
               int max = SpawnerPluginCore.getInstance().getPermissionHandler().getPermissionValue(player, perm + ".max");
               if (max != 0 && max < newPerm) {
                  newPerm = max;
                  if (max <= currentPerm) {
                     playerData.resetProgress(permId);
                     continue;
                  }
               }

               if (handler.isLocalCache()) {
                  int finalNewPerm = newPerm;
                  Bukkit.getScheduler().runTask(SpawnerPluginCore.getInstance().getPlugin(), () -> {
                     if (!this.permissionCommandSucceeded(player, perm, finalNewPerm)) {
                        SpawnerPluginCore.getInstance()
                           .warn(
                              "Permissiong give command for player "
                                 + player.getName()
                                 + " failed. Please make sure you set your permission plugin commands correctly in config."
                           );
                     }

                     playerData.resetProgress(permId);
                  });
               } else {
                  handler.updateNumberedPermission(player.getUniqueId(), perm, currentPerm, newPerm).thenRun(() -> playerData.resetProgress(permId));
               }
            }
         }
      }
   }
}
