// Stand-in for Residence's ClaimedResidence: an owner's area with its permissions.
package com.bekvon.bukkit.residence.protection;

import com.bekvon.bukkit.residence.containers.Flags;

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
