/*
 * Answers protection questions by looking up the BentoBox island at a location and checking
 * whether a player is its owner or one of its members. Every check goes through getIsland and
 * isMember. Break, build and interact checks all deny outside an island, while isTrusted lets the
 * caller decide the wilderness case. get wraps one island lookup in a TrustCheck, so repeated
 * checks reuse that island. The constructor calls postInit after the superclass constructor has
 * run.
 */
package me.selsarel.upgradeablespawners.bentobox;

import java.util.UUID;

import me.selsarel.upgradeablespawners.core.regions.AbstractRegionManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import world.bentobox.bentobox.BentoBox;
import world.bentobox.bentobox.database.objects.Island;

/**
 * This class provides access to BentoBox island functions.
 */
public final class BentoBoxProtection extends ProtectionProvider {

    public BentoBoxProtection(String name) {
        super(name, true);
        postInit();
    }

    @Override
    public final boolean canBreak(Player player, Block block) {
        return isMember(player.getUniqueId(), getIsland(block.getLocation()));
    }

    @Override
    public final boolean canBuild(Player player, Block block) {
        return isMember(player.getUniqueId(), getIsland(block.getLocation()));
    }

    @Override
    public final boolean canInteract(Player player, Block block) {
        return isMember(player.getUniqueId(), getIsland(block.getLocation()));
    }

    @Override
    public final boolean canOpenObjectMenu(Player player, Location location, Material type) {
        // Menus outside any island are refused, because wilderness is passed as false.
        return isTrusted(player, location, false);
    }

    @Override
    @Nullable
    public final TrustCheck get(Location location) {
        Island island;

        // Returning null rather than a check tells the caller there is no island here.
        if ((island = getIsland(location)) == null) {
            return null;
        }

        return new TrustCheck() {
            @Override
            public final boolean isTrusted(UUID uuid) {
                // The island was captured at lookup time, so each call skips a new location
                // search.
                return isMember(uuid, island);
            }
        };
    }

    @Override
    @NotNull
    public final AbstractRegionManager.ProviderType getType() {
        return AbstractRegionManager.ProviderType.SKYBLOCK;
    }

    @Override
    public final boolean isOwner(UUID playerUID, Location location) {
        Island island;
        // Only the island owner counts here, not members, and no island gives false.
        return (island = getIsland(location)) != null && playerUID.equals(island.getOwner());
    }

    @Override
    public final boolean isPriorized() {
        return true;
    }

    @Override
    public final boolean isRegion(Location location) {
        return getIsland(location) != null;
    }

    @Override
    public final boolean isTrusted(Player player, Location location, boolean allowWilderness) {
        return isTrusted(player.getUniqueId(), location, allowWilderness);
    }

    @Override
    public final boolean isTrusted(UUID uuid, Location location, boolean allowWilderness) {
        Island island;
        if ((island = getIsland(location)) == null) {
            // For example, a location with no island and allowWilderness true returns true for any
            // player.
            return allowWilderness;
        }

        return isMember(uuid, island);
    }

    @Override
    public final void test(Location location) throws Throwable {
        // Runs a single island lookup, so a failing BentoBox call surfaces as a thrown error.
        getIsland(location);
    }

    // The owner and every member of the island count; no island means no rights.
    private static boolean isMember(UUID uuid, @Nullable Island island) {
        return island != null && (uuid.equals(island.getOwner()) || island.getMemberSet().contains(uuid));
    }

    @Nullable
    private static Island getIsland(Location location) {
        // An empty Optional from BentoBox becomes null, which every caller treats as no island.
        return BentoBox.getInstance().getIslands().getIslandAt(location).orElse(null);
    }
}
