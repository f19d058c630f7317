/*
 * Region manager built on PriorityRegionManager that forwards the plugin, optional region flag and
 * trust setting with a fixed false fourth argument, and constructs a Lands provider named "Lands"
 * when asked.
 */
package me.selsarel.upgradeablespawners.integration.managers;

import me.selsarel.upgradeablespawners.core.regions.PriorityRegionManager;
import me.selsarel.upgradeablespawners.integration.managers.types.Lands;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public class RegionProvidersImpl extends PriorityRegionManager {
 public RegionProvidersImpl(Plugin plugin, @Nullable String region_flag, boolean allow_trusted) {
  super(plugin, region_flag, allow_trusted, false);
 }

 @Override
 public void initLandsProvider(Plugin plugin) {
  new Lands(plugin, "Lands");
 }
}
