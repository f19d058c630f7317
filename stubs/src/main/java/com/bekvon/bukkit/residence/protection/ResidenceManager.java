// Stand-in for Residence's ResidenceManager: the residences, looked up by location.
package com.bekvon.bukkit.residence.protection;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

public class ResidenceManager {
    public final List<ClaimedResidence> residences = new ArrayList<>();

    public ClaimedResidence getByLoc(Location loc) {
        for (ClaimedResidence residence : residences) {
            if (residence.area.contains(loc)) return residence;
        }
        return null;
    }
}
