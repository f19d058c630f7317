/*
 * Declares a hologram feature as a non-null key paired with an enabled flag.
 */
package me.selsarel.upgradeablespawners.core.hologram;

import org.jetbrains.annotations.NotNull;

public interface HologramFeature {

    @NotNull
    String getKey();

    boolean isEnabled();
}
