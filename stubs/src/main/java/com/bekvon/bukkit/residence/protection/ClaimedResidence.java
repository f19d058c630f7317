// Stand-in for Residence's ClaimedResidence: an owner's area with its permissions.
package com.bekvon.bukkit.residence.protection;

import java.util.ArrayList;
import java.util.List;

import com.bekvon.bukkit.residence.containers.Flags;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import standin.Area;

public class ClaimedResidence {
    final Area area;
    private final ResidencePermissions permissions;

    public ClaimedResidence(Area area) {
        this.area = area;
        this.permissions = new ResidencePermissions(area);
    }

    public ResidencePermissions getPermissions() {
        return permissions;
    }

    /** The online players standing inside the residence now. */
    public List<Player> getPlayersInResidence() {
        List<Player> inside = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (area.contains(player.getLocation())) inside.add(player);
        }
        return inside;
    }

    public void setFlag(String flag, Boolean value) {
        Flags f = Flags.valueOf(flag);
        if (value == null) permissions.everyone.remove(f);
        else permissions.everyone.put(f, value);
    }

    @Override
    public String toString() {
        return area + " flags " + permissions.everyone;
    }
}
