/*
 * Adapts the Lands claiming plugin to the shared ProtectionProvider rules. It answers break,
 * build, interact, trust and ownership questions by finding the Lands area at a location through
 * one LandsIntegration made at construction. Most checks first resolve the area with getRegion and
 * fall back when there is none: flag checks deny, trust checks return allowWilderness, and
 * ownership returns false. canClaim works per chunk, probing one corner of every chunk that the
 * two coordinates span.
 */
package me.selsarel.upgradeablespawners.bentobox;

import java.util.UUID;

import me.selsarel.lands.api.flags.Flags;
import me.selsarel.lands.api.flags.types.RoleFlag;
import me.selsarel.lands.api.integration.LandsIntegration;
import me.selsarel.lands.api.land.Area;
import me.selsarel.lands.api.role.enums.RoleType;
import me.selsarel.upgradeablespawners.core.regions.AbstractRegionManager;
import me.selsarel.upgradeablespawners.core.api.model.Coordinate;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LandsProvider extends ProtectionProvider {

    /**
     * Made once in the constructor and used by every area lookup below; getApi hands out the same
     * instance.
     */
    protected final LandsIntegration api;

    public LandsProvider(Plugin plugin, String name){
        super(name, true);
        this.api = new LandsIntegration(plugin);

        // postInit registers this provider with AbstractRegionManager, so it must stay after api is
        // assigned; if it ran earlier, the registry would hold a provider whose api is still null.
        this.postInit();
    }

    @Override
    public boolean canBreak(Player player, Block block) {
        // Break permission is the Lands BLOCK_BREAK role flag on the area; outside any area the
        // can helper denies.
        return this.can(player, block.getLocation(), Flags.BLOCK_BREAK);
    }

    @Override
    public boolean canBuild(Player player, Block block) {
        return this.can(player, block.getLocation(), Flags.BLOCK_PLACE);
    }

    @Override
    public boolean canClaim(@Nullable Player player, Coordinate pos1, Coordinate pos2) {
        // The claim is allowed only when neither corner lies in a claimed area and no chunk
        // between the two corners does either.
        if (!this.isRegion(pos1.toLocation()) && !this.isRegion(pos2.toLocation())) {
            // Shifting right by 4 turns block coordinates into chunk indices and floors negatives,
            // e.g. x from -5 to 20 covers chunks -1 through 1.
            for (int x = Math.min(pos1.x, pos2.x) >> 4; x <= Math.max(pos1.x, pos2.x) >> 4; x++) {
                for (int z = Math.min(pos1.z, pos2.z) >> 4; z <= Math.max(pos1.z, pos2.z) >> 4; z++) {
                    // Shifting left by 4 gives the chunk's lowest block coordinate, so chunk -1 is
                    // probed at block -16, at pos1's world and height.
                    if (this.isRegion(new Location(pos1.world, x << 4, pos1.y, z << 4))) {
                        return false;
                    }
                }
            }

            return true;
        }

        // Reached when either corner already lies in a claimed area.
        return false;
    }

    @Override
    public boolean canInteract(Player player, Block block) {
        return this.can(player, block.getLocation(), Flags.INTERACT_GENERAL);
    }

    @Override
    public boolean canOpenObjectMenu(Player player, Location location, Material type) {
        // Menus open only for players trusted in the area; passing false denies them in the
        // wilderness.
        return this.isTrusted(player, location, false);
    }

    @Nullable
    @Override
    public TrustCheck get(Location location) {
        Area area;
        // A null result tells callers there is no Lands area here.
        if ((area = this.getRegion(location)) == null) {
            return null;
        }

        // The check keeps the area found now, so later calls test against that area even if the
        // player moves.
        return new TrustCheck(){
            @Override
            public final boolean isTrusted(UUID uuid) {
                return area.isTrusted(uuid);
            }
        };
    }

    public LandsIntegration getApi() {
        return api;
    }

    /**
     * Returns null when no Lands area covers the location; every caller here checks for that
     * before use.
     */
    public Area getRegion(Location location) {
        return this.api.getAreaByLoc(location);
    }

    @NotNull
    @Override
    public AbstractRegionManager.ProviderType getType() {
        return AbstractRegionManager.ProviderType.CLAIMING;
    }

    @Override
    public boolean hasWorld(World world) {
        // A non-null land world means Lands manages this world.
        if (this.api.getLandWorld(world) != null) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isLands() {
        return true;
    }

    @Override
    public boolean isOwner(UUID playerUID, Location location) {
        Area area;
        if ((area = this.getRegion(location)) == null) {
            return false;
        }

        // Only the OWNER role type counts, so trusted members with any other role get false.
        if (area.getRole(playerUID).getType() == RoleType.OWNER) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isPriorized() {
        return true;
    }

    @Override
    public boolean isRegion(Location location) {
        // Asks the integration's claimed test directly instead of going through getRegion.
        return this.api.isClaimed(location);
    }

    @Override
    public boolean isTrusted(Player player, Location location, boolean allowWilderness) {
        return this.isTrusted(player.getUniqueId(), location, allowWilderness);
    }

    @Override
    public boolean isTrusted(UUID uuid, Location location, boolean allowWilderness) {
        Area area;
        if ((area = this.getRegion(location)) == null) {
            // With no area, the caller's allowWilderness decides the result.
            return allowWilderness;
        }

        return area.isTrusted(uuid);
    }

    @Override
    public void test(Location location) throws Throwable {}

    private boolean can(Player player, Location location, RoleFlag flag) {
        Area area;
        if ((area = this.getRegion(location)) == null) {
            return false;
        }

        // Outside any area every flag check denies, unlike isTrusted, which honours
        // allowWilderness.
        return area.hasFlag(player, flag, false);
    }
}
