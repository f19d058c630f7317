package me.selsarel.upgradeablespawners.database.model.player;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.UUID;

import me.selsarel.upgradeablespawners.core.player.PlayerRecord;

/**
 * A name record as the player cache creates and reads it (Data/playercache.json).
 */
public final class PlayerRecordImpl extends PlayerRecord {

    /**
     * Dated at 0, so the next name update run refreshes it.
     */
    public PlayerRecordImpl(UUID uid, String name) {
        super(uid, name, null, new Date(0));
    }

    public PlayerRecordImpl(JsonObject json) {
        super(UUID.fromString(json.get("uuid").getAsString()), json.get("name").isJsonNull() ? null : json.get("name").getAsString(),
                json.get("skin").getAsString(), new Date(json.get("updated").getAsLong()));
    }
}
