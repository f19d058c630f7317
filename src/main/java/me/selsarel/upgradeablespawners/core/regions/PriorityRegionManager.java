/*
 * Region manager whose priorized checks consult only providers flagged as priorized, kept in their
 * own list as they are added; Lands is handled by a LandsProvider, and subInit does nothing.
 */
package me.selsarel.upgradeablespawners.core.regions;

import java.util.ArrayList;
import java.util.Collection;

import me.selsarel.upgradeablespawners.bentobox.LandsProvider;
import me.selsarel.upgradeablespawners.bentobox.ProtectionProvider;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public class PriorityRegionManager extends AbstractRegionManager {

    /**
     * Filled by addProvider in registration order; the base canBreak, canBuild, canInteract,
     * canOpenObjectMenu and isOwner read it through getPriorizedProviders.
     */
    private final Collection<ProtectionProvider> priorized = new ArrayList<>();

    public PriorityRegionManager(Plugin plugin, boolean silentNonPrio, ProviderType[] types, @Nullable String flagName, boolean allowTrusted, boolean globalRegions) {
        super(plugin, silentNonPrio, types, flagName, allowTrusted, globalRegions);
    }

    public PriorityRegionManager(Plugin plugin, @Nullable String flagName, boolean allowTrusted, boolean globalRegions) {
        super(plugin, false, ProviderType.values(), flagName, allowTrusted, globalRegions);
    }

    @Override
    public void initLandsProvider(Plugin plugin) {
        new LandsProvider(plugin, "Lands");
    }

    @Override
    public Collection<ProtectionProvider> getPriorizedProviders() {
        return this.priorized;
    }

    @Override
    public boolean addProvider(ProtectionProvider provider) {
        if (super.addProvider(provider)) {
            if (provider.isPriorized()) {
                this.priorized.add(provider);
                return true;
            }
        }

        return false;
    }

    @Override
    protected void subInit() {

    }
}
