/*
 * Maps protection queries onto SuperiorSkyblock islands found by location. Break, build and
 * interact each look up a named island privilege and ask the island whether the player holds it,
 * failing outside islands. Trust, used by isTrusted, canOpenObjectMenu and the TrustCheck, means
 * being the owner, a member or coop of the island, with allowWilderness deciding outside islands.
 * hasWorld limits the hook to worlds the SuperiorSkyblock grid marks as island worlds.
 */
package me.selsarel.upgradeablespawners.bentobox;

import com.bgsoftware.superiorskyblock.api.SuperiorSkyblockAPI;
import com.bgsoftware.superiorskyblock.api.island.Island;
import com.bgsoftware.superiorskyblock.api.island.IslandPrivilege;
import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;

import java.util.UUID;

import me.selsarel.upgradeablespawners.core.regions.AbstractRegionManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class provides access to SuperiorSkyblock functions.
 */
public final class SuperiorSkyblockHook extends ProtectionProvider {

    public SuperiorSkyblockHook(String name) {
        super(name, true);
        postInit();
    }

    @Override
    public final boolean canBreak(Player player, Block block) {
        // The privilege is resolved by name on every call rather than stored.
        return hasPrivilege(player, block, IslandPrivilege.getByName("BREAK"));
    }

    @Override
    public final boolean canBuild(Player player, Block block) {
        return hasPrivilege(player, block, IslandPrivilege.getByName("BUILD"));
    }

    @Override
    public final boolean canInteract(Player player, Block block) {
        return hasPrivilege(player, block, IslandPrivilege.getByName("INTERACT"));
    }

    @Override
    public final boolean canOpenObjectMenu(Player player, Location location, Material type) {
        // False outside islands, since wilderness is not allowed here.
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
                // The owner is checked first by UUID; only then is a SuperiorPlayer fetched for
                // the member and coop tests.
                if (island.getOwner().getUniqueId().equals(uuid)) {
                    return true;
                }

                SuperiorPlayer player = SuperiorSkyblockAPI.getPlayer(uuid);
                return island.isMember(player) || island.isCoop(player);
            }
        };
    }

    @Override
    @NotNull
    public final AbstractRegionManager.ProviderType getType() {
        return AbstractRegionManager.ProviderType.SKYBLOCK;
    }

    @Override
    public final boolean hasWorld(World world) {
        // Only worlds the grid marks as island worlds count for this hook.
        return SuperiorSkyblockAPI.getGrid().isIslandsWorld(world);
    }

    @Override
    public final boolean isOwner(UUID playerUID, Location location) {
        Island island;
        return (island = getIsland(location)) != null && island.getOwner().getUniqueId().equals(playerUID);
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
            return allowWilderness;
        }

        // Same order as the TrustCheck: owner, then member, then coop; keep the two in step when
        // changing either.
        if (island.getOwner().getUniqueId().equals(uuid)) {
            return true;
        }

        SuperiorPlayer player = SuperiorSkyblockAPI.getPlayer(uuid);
        return island.isMember(player) || island.isCoop(player);
    }

    @Override
    public final void test(Location location) throws Throwable {
        // Runs one lookup so any exception from the API surfaces through the throws clause.
        getIsland(location);
    }

    private boolean hasPrivilege(Player player, Block block, IslandPrivilege privilege) {
        Island island;
        // No island means false: the && skips the permission check and the action is denied.
        return (island = getIsland(block.getLocation())) != null && island.hasPermission(SuperiorSkyblockAPI.getPlayer(player), privilege);
    }

    private static Island getIsland(Location location) {
        // Returns the island at the location directly; callers treat null as no island.
        return SuperiorSkyblockAPI.getIslandAt(location);
    }
}
