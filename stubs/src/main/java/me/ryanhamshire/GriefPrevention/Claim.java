// Stand-in for GriefPrevention's Claim: an owner's area with trusted players; allow* return null or the denial message.
package me.ryanhamshire.GriefPrevention;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

import standin.Area;

public class Claim {
    final Area area;

    Claim(Area area) {
        this.area = area;
    }

    public String allowAccess(Player player) {
        return allow(player, "use that");
    }

    public String allowContainers(Player player) {
        return allow(player, "open containers");
    }

    public String allowBuild(Player player, Material material) {
        return allow(player, "build");
    }

    public String allowBreak(Player player, Material material) {
        return allow(player, "break " + material);
    }

    private String allow(Player player, String what) {
        // One trust covers access, containers, building and breaking; GriefPrevention grants these
        // through separate trust levels.
        if (area.trusts(player.getUniqueId())) return null;
        return "You don't have " + Bukkit.getOfflinePlayer(area.owner).getName() + "'s permission to " + what + " here.";
    }

    @Override
    public String toString() {
        return area.toString();
    }
}
