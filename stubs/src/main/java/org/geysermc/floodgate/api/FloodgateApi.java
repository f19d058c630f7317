// Stand-in for Floodgate 2.x FloodgateApi: the Bedrock players.
package org.geysermc.floodgate.api;

import java.util.UUID;

import org.geysermc.floodgate.api.player.FloodgatePlayer;

public interface FloodgateApi {
    static FloodgateApi getInstance() {
        return Holder.api;
    }

    static void setInstance(FloodgateApi api) {
        Holder.api = api;
    }

    /** Null when the player is not a Bedrock player. */
    FloodgatePlayer getPlayer(UUID uuid);

    final class Holder {
        private static FloodgateApi api;

        private Holder() {
        }
    }
}
