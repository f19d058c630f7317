/*
 * Maps protection queries onto IridiumSkyblock islands found by location. Trust means being listed
 * among the island's members, and isTrusted, canInteract and the TrustCheck all use it; ownership
 * compares the island owner's UUID. Break and place go through checkFlag, which asks the island
 * permission system when a permission with that name exists and otherwise falls back to
 * membership. Outside any island, break and place are allowed, while isTrusted returns
 * allowWilderness.
 */
package me.selsarel.upgradeablespawners.bentobox;

import com.iridium.iridiumskyblock.Permission;
import com.iridium.iridiumskyblock.api.IridiumSkyblockAPI;
import com.iridium.iridiumskyblock.database.Island;
import com.iridium.iridiumskyblock.database.User;

import java.util.Optional;
import java.util.UUID;

import me.selsarel.upgradeablespawners.core.regions.AbstractRegionManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class provides access to IridiumSkyblock functions.
 */
public final class IridiumSkyblockHook extends ProtectionProvider {
    /**
     * Fetched once at construction; the static getIsland cannot use it and asks the API singleton
     * on every call.
     */
    private final IridiumSkyblockAPI api = IridiumSkyblockAPI.getInstance();

    public IridiumSkyblockHook(String name) {
        super(name, true);
        postInit();
    }

    @Override
    public final boolean canBreak(Player player, Block block) {
        return checkFlag(player, block.getLocation(), "blockBreak");
    }

    @Override
    public final boolean canBuild(Player player, Block block) {
        return checkFlag(player, block.getLocation(), "blockPlace");
    }

    @Override
    public final boolean canInteract(Player player, Block block) {
        // Passing true lets interaction happen anywhere outside an island; on an island only
        // members pass.
        return isTrusted(player, block.getLocation(), true);
    }

    @Override
    public final boolean canOpenObjectMenu(Player player, Location location, Material type) {
        return isTrusted(player, location, false);
    }

    @Override
    @Nullable
    public final TrustCheck get(Location location) {
        Island island;

        if ((island = getIsland(location)) == null) {
            return null;
        }

        return new TrustCheck() {
            @Override
            public final boolean isTrusted(UUID uuid) {
                // Linear scan of the members of the island captured when get ran; an empty member
                // list makes every UUID untrusted.
                for (User user : island.getMembers()) {
                    if (user.getUuid().equals(uuid)) {
                        return true;
                    }
                }

                return false;
            }
        };
    }

    /**
     * An empty optional becomes null, which every caller tests for to tell island land from
     * wilderness.
     */
    private static Island getIsland(Location location) {
        return IridiumSkyblockAPI.getInstance().getIslandViaLocation(location).orElse(null);
    }

    @Override
    public final boolean isOwner(UUID playerUID, Location location) {
        Island island;
        // The && skips the owner lookup when there is no island, so wilderness is never owned.
        return (island = getIsland(location)) != null && island.getOwner().getUuid().equals(playerUID);
    }

    @Override
    public final boolean isPriorized() {
        return true;
    }

    @Override
    @NotNull
    public final AbstractRegionManager.ProviderType getType() {
        return AbstractRegionManager.ProviderType.SKYBLOCK;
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
            return allowWilderness;
        }

        for (User user : island.getMembers()) {
            if (user.getUuid().equals(uuid)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void test(Location location) throws Throwable {
    }

    /**
     * Example: for blockBreak on an island, the registered Permission and the player's island user
     * are passed to the API, and the island's answer is returned as is; if no permission has that
     * name, the result is the same as isTrusted with wilderness allowed.
     */
    private boolean checkFlag(Player player, Location location, String flagName) {
        Optional<Permission> perm;

        if (!(perm = api.getPermissions(flagName)).isPresent()) {
            return isTrusted(player, location, true);
        }

        Island island;
        // Outside any island this returns true, so break and place are not restricted there.
        return (island = getIsland(location)) == null || api.getIslandPermission(island, api.getUser(player), perm.get(), flagName);
    }
}
