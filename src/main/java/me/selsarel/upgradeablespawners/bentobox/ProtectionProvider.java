package me.selsarel.upgradeablespawners.bentobox;

import java.util.Objects;
import java.util.UUID;

import me.selsarel.upgradeablespawners.core.regions.AbstractRegionManager;
import me.selsarel.upgradeablespawners.core.api.model.Coordinate;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is the base for protection integrations; identity and the plugin reference both come from
 * the name, which must match a registered Bukkit plugin name.
 */
public abstract class ProtectionProvider {
	protected final String name;
	protected final Plugin plugin;
	protected final boolean supportsOnlyLand;
	
	public ProtectionProvider(String name, boolean supportsOnlyLand) {
		this.name = name;
		this.supportsOnlyLand = supportsOnlyLand;
		
		// This holds null when no plugin of that name is loaded.
		this.plugin = Bukkit.getPluginManager().getPlugin(name);
	}
	
	public Plugin getPlugin() {
		return this.plugin;
	}
	
	public String getName() {
		return this.name;
	}
	
	@Override
	public int hashCode() {
		// Hash and equality follow the plugin, so two providers built for the same plugin count as
		// one, for example in a set or map.
		return Objects.hashCode(plugin);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ProtectionProvider)) {
			return false;
		}
		
		return ((ProtectionProvider) obj).plugin.equals(this.plugin);
	}
	
	public void onEnable() {}
	
	/**
	 * Returns whether the player is owner of the region at the location
	 * @param playerUID Player UUID
	 * @param location Location
	 * @return owner of region
	 */
	public abstract boolean isOwner(UUID playerUID, Location location);
	
	/**
	 * Returns whether this provider is a server protection plugin.
	 * @return server protection plugin
	 */
	public boolean isServerProtectionPlugin() {
		return false;
	}
	
	/**
	 * Tests the provider at the location
	 * @param location Location
	 * @throws Throwable Throwable 
	 */
	public abstract void test(Location location) throws Throwable;
	
	/**
	 * Checks if location is inside of region
	 * @param location Location
	 * @return isClaimed
	 */
	public abstract boolean isRegion(Location location);
	
	/**
	 * Checks if player is trusted in region at location
	 * @param player Player
	 * @param location Location
	 * @param allowWilderness Allow Trust when not in region
	 * @return trusted
	 */
	public abstract boolean isTrusted(Player player, Location location, boolean allowWilderness);
	
	/**
	 * Checks if player is trusted in region at location
	 * @param uuid Player Unique ID
	 * @param location Location
	 * @param allowWilderness Allow Trust when not in region
	 * @return trusted
	 */
	public abstract boolean isTrusted(UUID uuid, Location location, boolean allowWilderness);
	
	/**
	 * Checks if a player can break inside region of block
	 * @param player Player
	 * @param block Block
	 * @return can
	 */
	public abstract boolean canBreak(Player player, Block block);
	
	/**
	 * Checks if a player can place inside region of block
	 * @param player Player
	 * @param block Block
	 * @return can
	 */
	public abstract boolean canBuild(Player player, Block block);
	
	/**
	 * Get if provider is lands plugin
	 * @return isLands
	 */
	public boolean isLands() {
		return false;
	}
	
	/**
	 * Checks if player can open object ui in region of location
	 * @param player Player
	 * @param location Location
	 * @param type Material
	 * @return can
	 */
	public abstract boolean canOpenObjectMenu(Player player, Location location, Material type);
	
	/**
	 * Checks if a player can interact inside the region
	 * @param player Player
	 * @param block Block
	 * @return can
	 */
	public abstract boolean canInteract(Player player, Block block);
	
	/**
	 * Get if plugin is prioritized over other provider
	 * @return priorized
	 */
	public abstract boolean isPriorized();
	
	/**
	 * Get type of provider
	 * @return type of provider
	 */
	public @NotNull abstract AbstractRegionManager.ProviderType getType();
	
	/**
	 * Checks if a player can claim at the coordinates.
	 * @param player Player
	 * @param pos1 Position 1
	 * @param pos2 Position 2
	 * @return can Claim
	 */
	public boolean canClaim(@Nullable Player player, Coordinate pos1, Coordinate pos2) {
		// By default there is no restriction on claiming.
		return true;
	}
	
	/**
	 * Called when plugin is first loaded(not enabled).
	 */
	public void onLoad() {}
	
	/**
	 * Returns a trust check for the region at the location.
	 * @param location Location
	 * @return trust check, or null if there is no region
	 */
	public abstract @Nullable TrustCheck get(Location location);
	
	/**
	 * Returns whether the provider handles the world.
	 * @param world World
	 * @return world handled
	 */
	public boolean hasWorld(World world) {
		// By default every world is treated as handled.
		return true;
	}
	
	/**
	 * Check if player can lock spawners in aera
	 * @param player Player
	 * @param location Location
	 * @param allowWilderness Allow in wilderness.
	 * @return canLock
	 */
	public boolean canLock(Player player, Location location, boolean allowWilderness) {
		// By default, locking is allowed exactly where the player passes isTrusted;
		// WorldGuardProvider replaces this with its state flag when one exists.
		return this.isTrusted(player, location, allowWilderness);
	}
	
	/**
	 * Check if player should receive the item if a block is broken in region
	 * @param playerUID Player UUID
	 * @param location Location
	 * @return dropItem
	 */
	public boolean shouldDropItem(UUID playerUID, Location location) {
		// By default the item always drops.
		return true;
	}
	
	/**
	 * Subclasses call this as the last step of their constructor, since registration hands the
	 * instance to AbstractRegionManager before construction returns.
	 */
	protected void postInit() {
		AbstractRegionManager.get().addProvider(this);
	}
}
