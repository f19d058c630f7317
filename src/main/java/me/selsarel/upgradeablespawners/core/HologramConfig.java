/*
 * Supplies a hologram feature with a fixed key and an on/off state. isEnabled reads the plugin
 * configuration's hologram.enabled flag anew on every call, so it reflects whatever that
 * configuration returns at the time.
 */
package me.selsarel.upgradeablespawners.core;

import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.core.hologram.HologramFeature;

import org.jetbrains.annotations.NotNull;

public final class HologramConfig implements HologramFeature {

    @Override
    public final @NotNull String getKey() {
        return "77717";
    }

    @Override
    public final boolean isEnabled() {
        return UpgradeableSpawners.getPlugin().getConfiguration().getBoolean("hologram.enabled");
    }

}
