/*
 * On each chunk load, at lowest priority, newly generated chunks are skipped and any other chunk
 * is passed to SpawnerLoader.loadChunk.
 */
package me.selsarel.upgradeablespawners.listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

public final class ChunkLoadListener extends BaseModule implements Listener {

    @EventHandler(priority = EventPriority.LOWEST)
    private void onChunkLoad(ChunkLoadEvent e) {
        if (e.isNewChunk()) {
            return;
        }

        SpawnerLoader.loadChunk(e.getChunk());
    }
}
