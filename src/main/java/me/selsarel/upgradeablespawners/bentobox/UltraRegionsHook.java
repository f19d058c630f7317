/*
 * Hooks UltraRegions as a server-type provider. getRegion and findRegion resolve the world, run a
 * region query at one point and take the last region returned, treating a single result as no
 * region. Trust, ownership and the TrustCheck all compare against the UUID stored on that region,
 * while break, build, interact and location use are always allowed. canClaim refuses a selection
 * when either corner already lies in a region.
 */
package me.selsarel.upgradeablespawners.bentobox;

import java.util.List;
import java.util.UUID;

import me.TechsCode.UltraRegions.UltraRegions;
import me.TechsCode.UltraRegions.selection.XYZ;
import me.TechsCode.UltraRegions.storage.ManagedWorld;
import me.TechsCode.UltraRegions.storage.Region;

import me.selsarel.upgradeablespawners.core.api.model.Coordinate;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * This class hooks into UltraRegions.
 */
public final class UltraRegionsHook extends ServerProtectionHook {

    public UltraRegionsHook(String name) {
        super(name);
        postInit();
    }

    @Override
    public final boolean canBreak(Player player, Block block) {
        // Always true regardless of region, as are canBuild, canInteract and canUseLocation.
        return true;
    }

    @Override
    public final boolean canBuild(Player player, Block block) {
        return true;
    }

    @Override
    public final boolean canUseLocation(Player player, Location location) {
        return true;
    }

    @Override
    public final boolean canClaim(@Nullable Player player, Coordinate pos1, Coordinate pos2) {
        // Uses findRegion because Coordinate supplies the world and block coordinates directly
        // rather than a Location.
        return findRegion(pos1.world, pos1.x, pos1.y, pos1.z) == null &&
                findRegion(pos2.world, pos2.x, pos2.y, pos2.z) == null; // one corner is inside the other region -> disallow
    }

    @Override
    public final boolean canInteract(Player player, Block block) {
        return true;
    }

    @Override
    public final boolean canOpenObjectMenu(Player player, Location location, Material type) {
        // Outside any region this is false; inside, only the UUID on the region passes.
        return isTrusted(player, location, false);
    }

    @Override
    public final @Nullable TrustCheck get(Location location) {
        Region region;

        if ((region = getRegion(location)) == null) {
            return null;
        }

        return new TrustCheck() {
            @Override
            public final boolean isTrusted(UUID uuid) {
                // The region is captured when get runs; this TrustCheck accepts exactly one UUID,
                // the one on that region.
                return region.getUuid().equals(uuid); // is it really owner only?
            }
        };
    }

    @Override
    public final boolean isOwner(UUID playerUID, Location location) {
        Region region;
        // With playerUID on the left, a region whose UUID is null yields false.
        return (region = getRegion(location)) != null && playerUID.equals(region.getUuid()); // is it really owner only?
    }

    @Override
    public final boolean isPriorized() {
        return true;
    }

    @Override
    public final boolean isRegion(Location location) {
        return getRegion(location) != null;
    }

    @Override
    public final boolean isTrusted(Player player, Location location, boolean allowWilderness) {
        return isTrusted(player.getUniqueId(), location, allowWilderness);
    }

    @Override
    public final boolean isTrusted(UUID uuid, Location location, boolean allowWilderness) {
        Region region;

        if ((region = getRegion(location)) == null) {
            return allowWilderness;
        }

        return region.getUuid().equals(uuid); // is it really only the owner?
    }

    @Override
    public final void initialize(Object object) {

    }

    @Override
    public final void test(Location location) throws Throwable {

    }

    @Nullable
    private static Region getRegion(Location location) {
        ManagedWorld world;

        // An empty result from the world lookup means no region can be found at this location.
        if ((world = UltraRegions.getAPI().getWorlds().find(location.getWorld()).orElse(null)) == null) {
            return null;
        }

        List<Region> regionList;

        // Example: a query returning only the world-wide entry has size 1 and yields null; one
        // returning that entry plus a plot has size 2 and yields the plot, the last element.
        if ((regionList = UltraRegions.getAPI().newRegionQuery(world).location(XYZ.from(location)).getRegions()).size() < 2) {
            return null; // is not inside region
        }

        return regionList.get(regionList.size() - 1); // don't take the first one (all regions)
    }

    @Nullable
    private static Region findRegion(World bukkitWorld, int x, int y, int z) {
        ManagedWorld world;

        if ((world = UltraRegions.getAPI().getWorlds().find(bukkitWorld).orElse(null)) == null) {
            return null;
        }

        List<Region> regionList;

        // Same rule as getRegion, but the point is built from raw coordinates with new XYZ for
        // callers that have no Location.
        if ((regionList = UltraRegions.getAPI().newRegionQuery(world).location(new XYZ(x, y, z)).getRegions()).size() < 2) {
            return null; // is not inside region
        }

        return regionList.get(regionList.size() - 1); // don't take the first one (all regions)
    }
}
