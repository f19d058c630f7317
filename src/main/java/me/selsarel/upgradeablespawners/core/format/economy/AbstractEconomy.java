/*
 * Shared base for the economy backends: it reads the server bank name from config and builds
 * transfer out of the subclass's has, withdraw and deposit.
 */
package me.selsarel.upgradeablespawners.core.format.economy;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.cache.PlayerCache;
import me.selsarel.upgradeablespawners.core.format.EconomyIntegration;

import org.bukkit.OfflinePlayer;

public abstract class AbstractEconomy implements EconomyIntegration {

    @Override
    public final String getServerBankName() {
        return SpawnerPluginCore.getInstance().getConfiguration().getString("integration.economy.vault.server-bank");
    }

    @Override
    public final boolean transfer(OfflinePlayer from, double amount, OfflinePlayer to) {
        // Each step runs only if the one before it succeeded, and any exception from the backend
        // is logged and reported as false.
        try {
            if (this.has(from, amount)) {
                if (this.withdraw(from, amount)) {
                    // a failed deposit to the fallback account still counts as success
                    if (!this.deposit(to, amount) && !to.getUniqueId().equals(PlayerCache.FALLBACK_ID)) {
                        return false;
                    }

                    return true;
                }
            }

            return false;
        } catch (Throwable e) {
            SpawnerPluginCore.getInstance().error("Your economy plugin failed to withdraw money from a players account and sent it to a target. Sender: " + from.getName() + " To: " + to.getName(), e);
            return false;
        }
    }

    /**
     * Used by subclasses to log a backend exception together with a short label for the operation,
     * e.g. "create bank".
     */
    protected static void logError(Throwable e, String transactionType) {
        SpawnerPluginCore.getInstance().error("Your economy plugin failed to process a transaction: " + transactionType, e);
    }
}
