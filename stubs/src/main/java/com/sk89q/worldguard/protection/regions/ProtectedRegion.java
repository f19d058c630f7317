// Stand-in for WorldGuard's ProtectedRegion (id, owners, members, flag values, bounds).
package com.sk89q.worldguard.protection.regions;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.Flag;

public abstract class ProtectedRegion {
    private final String id;
    private final Set<UUID> owners = new LinkedHashSet<>();
    private final Set<UUID> members = new LinkedHashSet<>();
    private final Map<Flag<?>, Object> flags = new HashMap<>();

    protected ProtectedRegion(String id) {
        // Any id is accepted here; WorldGuard's constructor throws IllegalArgumentException for an
        // id that fails its id check.
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Set<UUID> getOwners() {
        return owners;
    }

    public Set<UUID> getMembers() {
        return members;
    }

    public boolean isOwner(LocalPlayer player) {
        // Only this region's own owners count; WorldGuard's isOwner also accepts owners of parent
        // regions.
        return owners.contains(player.getUniqueId());
    }

    /** Owners count as members, as in WorldGuard. */
    public boolean isMember(LocalPlayer player) {
        return isOwner(player) || members.contains(player.getUniqueId());
    }

    public <V> void setFlag(Flag<V> flag, V value) {
        if (value == null) flags.remove(flag);
        else flags.put(flag, value);
    }

    @SuppressWarnings("unchecked")
    public <V> V getFlag(Flag<V> flag) {
        return (V) flags.get(flag);
    }

    public abstract BlockVector3 getMinimumPoint();

    public abstract BlockVector3 getMaximumPoint();

    public boolean contains(BlockVector3 pt) {
        BlockVector3 min = getMinimumPoint(), max = getMaximumPoint();
        return pt.getX() >= min.getX() && pt.getX() <= max.getX() && pt.getY() >= min.getY() && pt.getY() <= max.getY()
                && pt.getZ() >= min.getZ() && pt.getZ() <= max.getZ();
    }

    public boolean intersects(ProtectedRegion other) {
        BlockVector3 a = getMinimumPoint(), b = getMaximumPoint(), c = other.getMinimumPoint(), d = other.getMaximumPoint();
        return a.getX() <= d.getX() && c.getX() <= b.getX() && a.getY() <= d.getY() && c.getY() <= b.getY()
                && a.getZ() <= d.getZ() && c.getZ() <= b.getZ();
    }

    @Override
    public String toString() {
        return id + " " + getMinimumPoint() + ".." + getMaximumPoint() + " owners " + owners + " members " + members + " flags " + flags.size();
    }
}
