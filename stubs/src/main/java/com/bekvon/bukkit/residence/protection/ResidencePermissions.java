// Stand-in for Residence's ResidencePermissions: owner and trusted players hold every flag; others get the residence's setting or the default.
package com.bekvon.bukkit.residence.protection;

import java.util.EnumMap;
import java.util.Map;

import com.bekvon.bukkit.residence.containers.Flags;

import org.bukkit.entity.Player;

import standin.Area;

public class ResidencePermissions {
    private final Area area;
    final Map<Flags, Boolean> everyone = new EnumMap<>(Flags.class);

    ResidencePermissions(Area area) {
        this.area = area;
    }

    public boolean playerHas(Player player, Flags flag, boolean def) {
        if (area.trusts(player.getUniqueId())) return true;
        return everyone.getOrDefault(flag, def);
    }
}
