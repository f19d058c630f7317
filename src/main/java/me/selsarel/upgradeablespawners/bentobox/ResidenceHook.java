/*
 * Maps protection queries onto Residence by looking up the residence at a location through the
 * manager fetched at construction. Every permission answer is a flag check on that residence:
 * destroy for breaking, container for interaction, and build for building, trust and the
 * TrustCheck. Outside a residence the action checks return false, isTrusted returns
 * allowWilderness and canClaim allows the selection. UUID-based checks treat players who are not
 * online as trusted, since the flag check takes an online Player.
 */
package me.selsarel.upgradeablespawners.bentobox;

import com.bekvon.bukkit.residence.Residence;
import com.bekvon.bukkit.residence.containers.Flags;
import com.bekvon.bukkit.residence.protection.ClaimedResidence;
import com.bekvon.bukkit.residence.protection.ResidenceManager;

import java.util.UUID;

import me.selsarel.upgradeablespawners.core.regions.AbstractRegionManager;

import me.selsarel.upgradeablespawners.core.api.model.Coordinate;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class provides access to Residence functions.
 */
public final class ResidenceHook extends ProtectionProvider {
    /**
     * Captured when the hook is built, so Residence must be enabled before construction.
     */
    private final ResidenceManager residenceManager = Residence.getInstance().getResidenceManager();

    public ResidenceHook(String name) {
        super(name, false);
        postInit();
    }

    @Override
    @NotNull
    public final AbstractRegionManager.ProviderType getType() {
        return AbstractRegionManager.ProviderType.CLAIMING;
    }

    @Override
    public final boolean canClaim(@Nullable Player player, Coordinate pos1, Coordinate pos2) {
        // Only the two corners are tested: if either lies inside an existing residence the claim
        // is refused; the player argument is not consulted.
        return !isRegion(pos1.toLocation()) && !isRegion(pos2.toLocation());
    }

    @Override
    @Nullable
    public final TrustCheck get(Location location) {
        ClaimedResidence region;

        if ((region = getResidence(location)) == null) {
            return null;
        }

        return new TrustCheck() {
            @Override
            public final boolean isTrusted(UUID uuid) {
                Player player;
                // Bukkit.getPlayer gives null for a player who is not online, and the || then
                // answers true without touching the residence.
                return (player = Bukkit.getPlayer(uuid)) == null || region.getPermissions().playerHas(player, Flags.build, false);
            }
        };
    }

    @Override
    public final boolean isOwner(UUID playerUID, Location location) {
        return false;
    }

    @Override
    public final void test(Location location) throws Throwable {
        getResidence(location);
    }

    @Override
    public final boolean isRegion(Location location) {
        return getResidence(location) != null;
    }

    @Override
    public final boolean isTrusted(Player player, Location location, boolean allowWilderness) {
        ClaimedResidence region;

        if ((region = getResidence(location)) == null) {
            return allowWilderness;
        }

        // Trust is the build flag, so inside a residence this gives the same answer as canBuild.
        return region.getPermissions().playerHas(player, Flags.build, false);
    }

    @Override
    public final boolean isTrusted(UUID uuid, Location location, boolean allowWilderness) {
        Player player;

        if ((player = Bukkit.getPlayer(uuid)) == null) {
            return true; // don't actually check
        }

        // Delegates, so online players get the same build-flag check as the Player overload.
        return isTrusted(player, location, allowWilderness);
    }

    @Override
    public final boolean canBreak(Player player, Block block) {
        ClaimedResidence region;
        // With no residence the && short-circuits to false, so breaking in unclaimed land is
        // reported as not allowed.
        return (region = getResidence(block.getLocation())) != null && region.getPermissions().playerHas(player, Flags.destroy, false);
    }

    @Override
    public final boolean canBuild(Player player, Block block) {
        ClaimedResidence region;
        return (region = getResidence(block.getLocation())) != null && region.getPermissions().playerHas(player, Flags.build, false);
    }

    @Override
    public final boolean canOpenObjectMenu(Player player, Location location, Material type) {
        return isTrusted(player, location, false);
    }

    @Override
    public final boolean canInteract(Player player, Block block) {
        ClaimedResidence region;
        return (region = getResidence(block.getLocation())) != null && region.getPermissions().playerHas(player, Flags.container, false); // not sure about this one
    }

    @Override
    public final boolean isPriorized() {
        return false;
    }

    private ClaimedResidence getResidence(Location location) {
        return residenceManager.getByLoc(location);
    }
}
