// Stand-in for BentoBox's Island: an owner's area; the member set includes the owner.
package world.bentobox.bentobox.database.objects;

import java.util.UUID;

import com.google.common.collect.ImmutableSet;

import org.bukkit.Location;

import standin.Area;

public class Island {
    private final Area area;

    public Island(Area area) {
        this.area = area;
    }

    public UUID getOwner() {
        return area.owner;
    }

    public ImmutableSet<UUID> getMemberSet() {
        // Members here have no ranks; the set is the owner plus every listed member.
        return ImmutableSet.<UUID>builder().add(area.owner).addAll(area.members).build();
    }

    public boolean onIsland(Location location) {
        return area.contains(location);
    }

    @Override
    public String toString() {
        return area.toString();
    }
}
