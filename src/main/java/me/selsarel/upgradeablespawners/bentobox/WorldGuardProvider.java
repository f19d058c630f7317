/*
 * Adapts WorldGuard to the region rules as a ServerProtectionHook. Break, build, interact and
 * location checks query WorldGuard's region container directly. Trust, ownership, claim and lock
 * checks go through regionManagers, a per-world cache filled in onEnable, so they find no regions
 * in worlds missing from it. An optional custom StateFlag, registered in onLoad or passed to
 * initialize, governs claiming and locking; without it, claims overlapping regions are refused and
 * locking falls back to trust. Membership checks accept a region member or a player with
 * WorldGuard bypass.
 */
package me.selsarel.upgradeablespawners.bentobox;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.association.RegionOverlapAssociation;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.selsarel.upgradeablespawners.core.regions.AbstractRegionManager;
import me.selsarel.upgradeablespawners.core.api.model.Coordinate;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public final class WorldGuardProvider extends ServerProtectionHook {
	/**
	 * Empty until onEnable copies WorldGuard's loaded managers; hasWorld and every cached lookup
	 * see nothing for a world missing here.
	 */
	private final Map<World, RegionManager> regionManagers = new HashMap<>();
	/**
	 * Null when no flag name is set or registration failed; canClaim and canLock branch on this.
	 */
	@Nullable
	private StateFlag stateFlag;

	public WorldGuardProvider(String name) {
		super(name);
		this.postInit();
	}

	@Override
	public final boolean canBreak(Player player, Block block) {
		// testFlag asks WorldGuard's region query, not the cached managers, so these checks work
		// in any world WorldGuard knows.
		return testFlag(player, block.getLocation(), Flags.BLOCK_BREAK);
	}

	@Override
	public final boolean canBuild(Player player, Block block) {
		return testFlag(player, block.getLocation(), Flags.BLOCK_PLACE);
	}

	@Override
	public final boolean canUseLocation(Player player, Location location) {
		// Using a location is treated as placing a block there.
		return testFlag(player, location, Flags.BLOCK_PLACE);
	}

	@Override
	public final boolean canClaim(Player player, Coordinate pos1, Coordinate pos2) {
		World world = pos1.world;

		// A temporary cuboid spanning both corners, used only for the overlap query and never
		// added to a manager.
		ProtectedCuboidRegion region = new ProtectedCuboidRegion("check",
				BlockVector3.at(pos1.x, pos1.y, pos1.z), 
				BlockVector3.at(pos2.x, pos2.y, pos2.z));

		RegionManager manager;
		ApplicableRegionSet regionSet;
		// The claim is allowed when the world has no cached manager, or when nothing overlaps and
		// GLOBAL_REGIONS is off; with GLOBAL_REGIONS on, an empty set still goes on to the flag
		// test.
		if ((regionSet = (manager = this.regionManagers.get(world)) == null ? null : manager.getApplicableRegions(region)) == null || 
				(regionSet.size() == 0 && !AbstractRegionManager.GLOBAL_REGIONS)) {
			return true;
		}

		// Regions overlap but no custom flag exists, so the claim is refused.
		if (this.stateFlag == null) {
			return false;	
		}

		if (player == null) {
			// With no player, the flag is tested for a subject that is a member of none of the
			// regions, so membership cannot grant it.
			return regionSet.testState(new RegionOverlapAssociation(Collections.emptySet()), this.stateFlag);
		}

		LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
		return regionSet.testState(localPlayer, this.stateFlag);
	}

	@Override
	public final boolean canInteract(Player player, Block block) {
		return testFlag(player, block.getLocation(), Flags.INTERACT);
	}

	@Override
	public final boolean canLock(Player player, Location location, boolean allowWilderness) {
		// Without the custom flag, locking follows plain trust from the parent class.
		if (this.stateFlag == null) {
			return super.canLock(player, location, allowWilderness);
		}

		ApplicableRegionSet regionSet;
		if ((regionSet = this.getApplicableRegionsAt(location)) == null || 
				(regionSet.size() == 0 && !AbstractRegionManager.GLOBAL_REGIONS)) {
			// No manager, or no regions while GLOBAL_REGIONS is off, lets the caller's
			// allowWilderness decide.
			return allowWilderness;
		}

		LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
		// The custom flag decides; it was created with default false, so regions that leave it
		// unset deny locking.
		return regionSet.testState(localPlayer, this.stateFlag);
	}

	@Override
	public final boolean canOpenObjectMenu(Player player, Location location, Material type) {
		return this.isTrusted(player, location, false);
	}

	@Nullable
	@Override
	public final TrustCheck get(Location location) {
		ProtectedRegion region;

		// getRegionAt takes the first applicable region, so only that one region's membership is
		// checked.
		if ((region = this.getRegionAt(location)) == null) {
			return null;
		}

		return new TrustCheck() {
			@Override
			public final boolean isTrusted(UUID uuid) {
				Player player;
				// An offline player is judged by membership alone, because bypass is only checked
				// for online players.
				if ((player = Bukkit.getPlayer(uuid)) == null) {
					return region.isMember(WorldGuardPlugin.inst().wrapOfflinePlayer(Bukkit.getOfflinePlayer(uuid)));
				}
				
				LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
				// An online player passes as a member of the region or with WorldGuard bypass in
				// their current world.
				if (!region.isMember(localPlayer) && !WorldGuard.getInstance().getPlatform().getSessionManager().hasBypass(localPlayer, localPlayer.getWorld())) {
					return false;
				}
				
				return true;
			}
		};
	}

	@Override
	public final boolean hasWorld(World world) {
		// True only for worlds cached in onEnable.
		return this.regionManagers.containsKey(world);
	}

	@Override
	public final boolean isOwner(UUID playerUID, Location location) {
		Player player;
		// Offline players never count as owners.
		if ((player = Bukkit.getPlayer(playerUID)) == null) {
			return false;
		}

		ApplicableRegionSet regions;
		if ((regions = this.getApplicableRegionsAt(location)) == null || 
				regions.size() == 0) {
			return false;
		}

		// The player must own every applicable region, e.g. owning one of two overlapping regions
		// gives false.
		return regions.isOwnerOfAll(WorldGuardPlugin.inst().wrapPlayer(player));
	}

	@Override
	public final boolean isPriorized() {
		return true;
	}

	@Override
	public final boolean isRegion(Location location) {
		if (this.getRegionAt(location) != null) {
			return true;
		}

		return false;
	}

	@Override
	public final boolean isServerProtectionPlugin() {
		return true;
	}

	@Override
	public final boolean isTrusted(Player player, Location location, boolean allowWilderness) {
		ProtectedRegion region;
		if ((region = this.getRegionAt(location)) == null) {
			return allowWilderness;
		}

		LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
		if (!region.isMember(localPlayer) && !WorldGuard.getInstance().getPlatform().getSessionManager().hasBypass(localPlayer, localPlayer.getWorld())) {
			return false;
		}
		
		return true;
	}

	@Override
	public final boolean isTrusted(UUID uuid, Location location, boolean allowWilderness) {
		ProtectedRegion region;
		if ((region = this.getRegionAt(location)) == null) {
			return allowWilderness;
		}

		LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapOfflinePlayer(Bukkit.getOfflinePlayer(uuid));
		// Bypass is checked against the location's world, not the player's current world as in the
		// Player overload.
		if (!region.isMember(localPlayer) && !WorldGuard.getInstance().getPlatform().getSessionManager().hasBypass(localPlayer, BukkitAdapter.adapt(location.getWorld()))) {
			return false;
		}
		
		return true;
	}

	@Override
	public final void onEnable() {
		// Takes a snapshot of managers loaded at enable time, keyed by the Bukkit world of the
		// same name; managers with no matching world are skipped.
		for (RegionManager manager : WorldGuard.getInstance().getPlatform().getRegionContainer().getLoaded()) {
			World world;
			if ((world = Bukkit.getWorld(manager.getName())) != null) {
				this.regionManagers.put(world, manager);
			}
		}
	}

	@Override
	public final void onLoad() {
		String flagName;
		// With no configured flag name nothing is registered and stateFlag stays null.
		if ((flagName = AbstractRegionManager.get().flagName) == null) {
			return;
		}

		FlagRegistry registry = WorldGuard.getInstance().getFlagRegistry();

		try {
			// Default false means regions that don't set the flag deny it.
			StateFlag flag = new StateFlag(flagName, false);
			registry.register(flag);
			this.stateFlag = flag;

			AbstractRegionManager.get().plugin.getLogger().info("Added flag '" + AbstractRegionManager.get().flagName + "' to the plugin " + this.getName() + ".");
		} catch (Throwable e) {
			Bukkit.getLogger().warning("Failed to add WorldGuard flag.");

			e.printStackTrace();
		}
	}

	@Override
	public final void initialize(Object o) {
		// The argument must be a StateFlag, or the cast throws ClassCastException.
		this.stateFlag = (StateFlag) o;

		AbstractRegionManager.get().plugin.getLogger().info("Added flag '" + AbstractRegionManager.get().flagName + "' to the plugin " + this.getName() + ".");
	}

	@Override
	public final void test(Location location) throws Throwable {}

	/**
	 * Test if has access to flag specified
	 * @param player Player
	 * @param location Location
	 * @param flag Flag
	 * @return success
	 */
	private static boolean testFlag(Player player, Location location, StateFlag flag) {
		// Converts the block position into a WorldEdit location and tests the flag for the wrapped
		// player through a fresh region query.
		return
				WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery().testState(
						new com.sk89q.worldedit.util.Location(
								BukkitAdapter.adapt(location.getWorld()), location.getBlockX(), location.getBlockY(), location.getBlockZ()
								),
						WorldGuardPlugin.inst().wrapPlayer(player),
						flag
						);
	}

	/**
	 * Returns global region of specified world
	 * @param world World
	 * @return global region
	 */
	private ProtectedRegion getGlobalRegion(World world) {
		RegionManager regionManager;
		if ((regionManager = this.regionManagers.get(world)) == null) {
			return null;
		}

		// __global__ is WorldGuard's id for the world-wide region; null comes back when the world
		// has no cached manager.
		return regionManager.getRegion("__global__");
	}

	/**
	 * Get region at specified location
	 * @param location Location
	 * @return region
	 */
	private ProtectedRegion getRegionAt(Location location) {
		ApplicableRegionSet regions;
		if ((regions = this.getApplicableRegionsAt(location)) == null || 
				regions.size() == 0) {
			return null;
		}

		// With overlapping regions, which one is returned follows the set's iteration order.
		return regions.iterator().next();
	}

	/**
	 * Get all regions overlapping the specified region
	 * @param world World
	 * @param region Region
	 * @return regions
	 */
	@Nullable
	private ApplicableRegionSet getApplicableRegions(World world, ProtectedCuboidRegion region) {
		RegionManager regionManager;
		if ((regionManager = this.regionManagers.get(world)) == null) {
			return null;
		}

		// canClaim does the same lookup inline rather than calling this helper.
		return regionManager.getApplicableRegions(region);
	}

	/**
	 * Get all regions at specified location
	 * @param location Location
	 * @return regions
	 */
	@Nullable
	private ApplicableRegionSet getApplicableRegionsAt(Location location) {
		RegionManager regionManager;
		if ((regionManager = this.regionManagers.get(location.getWorld())) == null) {
			return null;
		}

		// Regions are queried at the block position, so the fractions in the Bukkit location are
		// dropped.
		return regionManager.getApplicableRegions(BlockVector3.at(location.getBlockX(), location.getBlockY(), location.getBlockZ()));
	}
}
