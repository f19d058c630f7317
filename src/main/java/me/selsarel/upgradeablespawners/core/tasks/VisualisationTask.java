/*
 * Each run walks every player session from the core database. For each visualisation that canView
 * allows, it updates the position and then ticks it by visualisationPeriod, which is 1.
 */
package me.selsarel.upgradeablespawners.core.tasks;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;
import me.selsarel.upgradeablespawners.scheduling.ScheduledTask;
import me.selsarel.upgradeablespawners.core.visualisation.Visualisation;

public final class VisualisationTask extends ScheduledTask {
   private static final int visualisationPeriod = 1;

   public VisualisationTask() {
      super(1000L, 1000L);
      this.start();
   }

   @Override
   public final void run() {
      try {
         SpawnerPluginCore core = SpawnerPluginCore.getInstance();

         for (PlayerSession playerData : core.database.getAllPlayerData()) {
            // Failures are caught per session, so one player's error skips only that player's
            // remaining visualisations.
            try {
               for (Visualisation viewable : playerData.getVisualisations()) {
                  playerData.getPlayer().getWorld();
                  if (viewable.canView()) {
                     viewable.updatePosition();
                     viewable.tick(visualisationPeriod);
                  }
               }
            } catch (Throwable e) {
               this.logError(e, "Failed to diplay visualisations for player: " + playerData.getUID());
            }
         }
      } catch (Throwable e) {
         this.logError(e, "Failed to run visualisation task.");
      }
   }
}
