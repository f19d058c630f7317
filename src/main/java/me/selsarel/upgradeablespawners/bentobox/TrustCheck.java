/*
 * Callback that answers whether a UUID is trusted in one region.
 */
package me.selsarel.upgradeablespawners.bentobox;

import java.util.UUID;

public abstract class TrustCheck {
	public abstract boolean isTrusted(UUID uuid);
}
