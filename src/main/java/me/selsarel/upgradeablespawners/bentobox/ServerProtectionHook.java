/*
 * Base for hooks whose regions belong to the server, fixing the type to SERVER and adding
 * location-use and initialization methods for subclasses.
 */
package me.selsarel.upgradeablespawners.bentobox;

import me.selsarel.upgradeablespawners.core.regions.AbstractRegionManager;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Base class for providers of the server type.
 */
public abstract class ServerProtectionHook extends ProtectionProvider {

    public ServerProtectionHook(String name) {
        // No postInit call here; each subclass calls it after its own setup.
        super(name, false);
    }

    public abstract boolean canUseLocation(Player player, Location location);

    @Override
    @NotNull
    public AbstractRegionManager.ProviderType getType() {
        return AbstractRegionManager.ProviderType.SERVER;
    }

    public abstract void initialize(Object object);
}
