// Stand-in for the Lands API's Land (claimed chunks and cached level requirement values).
package me.selsarel.lands.api.land;

import java.util.Collection;

import me.selsarel.lands.api.MemberHolder;

public interface Land extends MemberHolder {
    /** Null when the land has no chunk in that world. */
    Collection<ChunkCoordinate> getChunks(String worldName);

    float getCachedRequirement(String name);

    void modifyRequirementCache(String name, float modify, boolean save);
}
