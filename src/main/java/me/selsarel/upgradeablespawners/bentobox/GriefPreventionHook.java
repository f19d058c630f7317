/*
 * Answers protection questions by looking up the GriefPrevention claim at a location through the
 * data store fetched at construction. Every check starts with getClaim. Break, build and container
 * checks need a claim and read a null denial result as permission. isTrusted and the TrustCheck
 * treat players who are not online as trusted and otherwise use the claim's access check. Outside
 * any claim the action checks return false, and isTrusted returns the caller's allowWilderness
 * flag.
 */
package me.selsarel.upgradeablespawners.bentobox;

import java.util.UUID;

import me.selsarel.upgradeablespawners.core.regions.AbstractRegionManager;
import me.ryanhamshire.GriefPrevention.Claim;
import me.ryanhamshire.GriefPrevention.DataStore;
import me.ryanhamshire.GriefPrevention.GriefPrevention;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class provides access to GriefPrevention functions.
 */
public final class GriefPreventionHook extends ProtectionProvider {
    /**
     * Read when the hook is built, so GriefPrevention must already be loaded and its instance set
     * before the constructor runs.
     */
    private final DataStore dataStore = GriefPrevention.instance.dataStore;

    public GriefPreventionHook(String name) {
        super(name, false);
        postInit();
    }

    @Override
    public final boolean canBreak(Player player, Block block) {
        Claim claim;
        // False in wilderness: with no claim the && stops before allowBreak, so the player is
        // denied rather than checked.
        return (claim = getClaim(block.getLocation())) != null && claim.allowBreak(player, block.getType()) == null;
    }

    @Override
    public final boolean canBuild(Player player, Block block) {
        Claim claim;
        return (claim = getClaim(block.getLocation())) != null && claim.allowBuild(player, block.getType()) == null;
    }

    @Override
    public final boolean canInteract(Player player, Block block) {
        Claim claim;
        // The claim's container permission stands for interaction with the block; the block type
        // is not consulted.
        return (claim = getClaim(block.getLocation())) != null && claim.allowContainers(player) == null;
    }

    @Override
    public final boolean canOpenObjectMenu(Player player, Location location, Material type) {
        return isTrusted(player, location, false);
    }

    @Override
    @Nullable
    public final TrustCheck get(Location location) {
        Claim claim;

        if ((claim = getClaim(location)) == null) {
            return null;
        }

        return new TrustCheck() {
            @Override
            public final boolean isTrusted(UUID uuid) {
                Player player;
                // The claim is captured when get runs and reused on each call; a UUID with no
                // online player counts as trusted.
                return (player = Bukkit.getPlayer(uuid)) == null || claim.allowAccess(player) == null;
            }
        };
    }

    @Override
    public final boolean isOwner(UUID playerUID, Location location) {
        return false;
    }

    @Override
    public final boolean isPriorized() {
        return false;
    }

    @Override
    @NotNull
    public final AbstractRegionManager.ProviderType getType() {
        return AbstractRegionManager.ProviderType.CLAIMING;
    }

    @Override
    public final boolean isRegion(Location location) {
        return getClaim(location) != null;
    }

    @Override
    public final boolean isTrusted(Player player, Location location, boolean allowWilderness) {
        return isTrusted(player.getUniqueId(), location, allowWilderness);
    }

    @Override
    public final boolean isTrusted(UUID uuid, Location location, boolean allowWilderness) {
        Player player;

        if ((player = Bukkit.getPlayer(uuid)) == null) {
            return true; // don't actually check
        }

        Claim claim;
        if ((claim = getClaim(location)) == null) {
            return allowWilderness;
        }

        return claim.allowAccess(player) == null;
    }

    @Override
    public final void test(Location location) throws Throwable {
        // Runs one real lookup so any exception from GriefPrevention reaches the caller through
        // the throws clause.
        getClaim(location);
    }

    private Claim getClaim(Location location) {
        return dataStore.getClaimAt(location, false, null);
    }
}
