// Stand-in for GriefPrevention's DataStore: the claims, looked up by location.
package me.ryanhamshire.GriefPrevention;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

public class DataStore {
    final List<Claim> claims = new ArrayList<>();

    /** Claims span the full height, so ignoreHeight changes nothing; the cached claim is tried first. */
    public Claim getClaimAt(Location location, boolean ignoreHeight, Claim cachedClaim) {
        if (cachedClaim != null && cachedClaim.area.contains(location)) return cachedClaim;
        for (Claim claim : claims) {
            if (claim.area.contains(location)) return claim;
        }
        return null;
    }
}
