/*
 * Maps protection queries onto Towny towns: the location becomes a world coordinate, then its town
 * block, then its town. Trust means being a resident of that town, checked by the player's name
 * from the plugin's user registry. Break, build, interact and menu checks all reduce to that trust
 * test with wilderness refused. isOwner never reports ownership.
 */
package me.selsarel.upgradeablespawners.bentobox;

import com.palmergames.bukkit.towny.exceptions.NotRegisteredException;
import com.palmergames.bukkit.towny.object.Town;
import com.palmergames.bukkit.towny.object.WorldCoord;

import java.util.UUID;

import me.selsarel.upgradeablespawners.core.regions.AbstractRegionManager;
import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class provides access to Towny functions.
 */
public final class TownyHook extends ProtectionProvider {

    public TownyHook(String name) {
        super(name, false);
        postInit();
    }

    @Override
    @NotNull
    public final AbstractRegionManager.ProviderType getType() {
        return AbstractRegionManager.ProviderType.CLAIMING;
    }

    @Override
    public final boolean isOwner(UUID playerUID, Location location) {
        return false;
    }

    @Override
    public final void test(Location location) throws Throwable {
        // Runs one lookup so failures other than NotRegisteredException reach the caller.
        getTown(location);
    }

    @Override
    public final boolean isRegion(Location location) {
        return getTown(location) != null;
    }

    @Override
    public final boolean isTrusted(Player player, Location location, boolean allowWilderness) {
        return isTrusted(player.getUniqueId(), location, allowWilderness);
    }

    @Override
    public final boolean isTrusted(UUID uuid, Location location, boolean allowWilderness) {
        Town town;
        if ((town = getTown(location)) == null) {
            return allowWilderness;
        }

        // Residency is matched by name, so the UUID is first turned into a name through the user
        // registry.
        return town.hasResident(SpawnerPluginCore.getInstance().getUserRegistry().getPlayerName(uuid));
    }

    @Override
    public final boolean canBreak(Player player, Block block) {
        // Wilderness is refused here, so outside any town breaking returns false; build, interact
        // and menu checks follow the same rule.
        return isTrusted(player, block.getLocation(), false);
    }

    @Override
    public final boolean canBuild(Player player, Block block) {
        return isTrusted(player, block.getLocation(), false);
    }

    @Override
    public final boolean canOpenObjectMenu(Player player, Location location, Material type) {
        return isTrusted(player, location, false);
    }

    @Override
    public final boolean canInteract(Player player, Block block) {
        return isTrusted(player, block.getLocation(), false);
    }

    @Override
    public final boolean isPriorized() {
        return false;
    }

    @Override
    @Nullable
    public final TrustCheck get(Location location) {
        Town town;

        if ((town = getTown(location)) == null) {
            return null;
        }

        return new TrustCheck() {
            @Override
            public final boolean isTrusted(UUID uuid) {
                // The town is captured when get runs; each call repeats the name lookup for the
                // given UUID.
                return town.hasResident(SpawnerPluginCore.getInstance().getUserRegistry().getPlayerName(uuid));
            }
        };
    }

    private static Town getTown(Location location) {
        try {
            // Either lookup in this chain can throw NotRegisteredException; it is turned into
            // null, which callers treat as wilderness.
            return WorldCoord.parseWorldCoord(location).getTownBlock().getTown();
        } catch (NotRegisteredException ignored) {
            return null; // this is not a town
        }
    }
}
