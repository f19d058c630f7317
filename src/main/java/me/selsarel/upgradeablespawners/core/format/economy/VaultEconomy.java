/*
 * Economy backend that forwards every operation to a Vault Economy provider. Construction stores
 * the provider and tries to create the configured server bank, owned by the offline player for
 * PlayerCache.FALLBACK_ID. UUID overloads resolve an OfflinePlayer through Bukkit and delegate or
 * call Vault directly. Non-positive deposit, has and withdraw amounts count as success without
 * calling Vault. Most methods turn a thrown exception into a logged error with a false or zero
 * result.
 */
package me.selsarel.upgradeablespawners.core.format.economy;

import java.util.UUID;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.cache.PlayerCache;
import me.selsarel.upgradeablespawners.util.TextUtils;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public final class VaultEconomy extends AbstractEconomy {
    private Economy economy;

    public VaultEconomy(Economy economy) {
        this.economy = economy;
        // The bank is created only if the provider supports banks and no bank of that name exists.
        // The boolean result is ignored, so a failure does not stop construction.
        this.createBank(SpawnerPluginCore.getInstance().getConfiguration().getString("integration.economy.vault.server-bank"), Bukkit.getOfflinePlayer(PlayerCache.FALLBACK_ID));
    }

    @Override
    public final boolean createBank(@NotNull String bankName, @NotNull OfflinePlayer owner) {
        try {
            if (!this.economy.hasBankSupport()) return false;

            if (bankName.isEmpty()) {
                return false;
            }

            // Names are lowercased before the existence check and the creation, so "ServerBank"
            // and "serverbank" refer to one bank. An empty name or an existing bank returns false.
            bankName = TextUtils.toLower(bankName);

            if (this.economy.getBanks().contains(bankName)) {
                return false;
            }

            return this.economy.createBank(bankName, owner).transactionSuccess();
        } catch (Throwable e) {
            logError(e, "create bank");
            return false;
        }
    }

    @Override
    public final boolean depositBank(@NotNull String bankName, double amount) {
        try {
            // Lowercased so that it matches the name createBank registered.
            bankName = TextUtils.toLower(bankName);
            return this.economy.bankDeposit(bankName, amount).transactionSuccess();
        } catch (Throwable e) {
            logError(e, "bank deposit");
            return false;
        }
    }

    @Override
    public final double getBalance(UUID playerUUID) {
        // Bukkit.getOfflinePlayer by UUID also resolves players who are not online, so Vault
        // balances work for offline players too.
        return this.getBalance(Bukkit.getOfflinePlayer(playerUUID));
    }

    @Override
    public final double getBalance(OfflinePlayer op) {
        try {
            return this.economy.getBalance(op);
        } catch (Throwable e) {
            // A provider exception yields a balance of 0 instead of propagating.
            SpawnerPluginCore.getInstance().error("Your economy plugin failed to get a players balance. Player: " + op.getName(), e);
            return 0;
        }
    }

    @Override
    public final boolean deposit(UUID playerUUID, double amount) {
        if (amount <= 0) return true;

        EconomyResponse response = economy.depositPlayer(Bukkit.getOfflinePlayer(playerUUID), amount);
        // Only ResponseType.SUCCESS counts as success; any other response type returns false.
        return response.type == EconomyResponse.ResponseType.SUCCESS;
    }

    @Override
    public final boolean deposit(OfflinePlayer op, double amount) {
        if (amount <= 0) return true;

        try {
            EconomyResponse response = economy.depositPlayer(op, amount);
            return response.type == EconomyResponse.ResponseType.SUCCESS;
        } catch (Throwable e) {
            SpawnerPluginCore.getInstance().error("Your economy plugin failed to deposit money in a players account. Player: " + op.getName(), e);
        }
        return false;
    }

    @Override
    public final boolean has(UUID playerUUID, double amount) {
        return this.has(Bukkit.getOfflinePlayer(playerUUID), amount);
    }

    @Override
    public final boolean has(OfflinePlayer op, double amount) {
        if (amount <= 0) return true;

        try {
            return economy.has(op, amount);
        } catch (Throwable e) {
            SpawnerPluginCore.getInstance().error("Your economy plugin failed to check a players balance. Player: " + op.getName(), e);
            return false;
        }
    }

    @Override
    public final boolean withdraw(UUID playerUUID, double amount) {
        return this.withdraw(Bukkit.getOfflinePlayer(playerUUID), amount);
    }

    @Override
    public final boolean withdraw(OfflinePlayer op, double amount) {
        if (amount <= 0) return true;
        // The balance check runs before withdrawPlayer, so an insufficient balance returns false
        // without calling the provider's withdraw.
        if (!has(op, amount)) return false;

        try {
            EconomyResponse response = economy.withdrawPlayer(op, amount);
            return response.type == EconomyResponse.ResponseType.SUCCESS;
        } catch (Throwable e) {
            SpawnerPluginCore.getInstance().error("Your economy plugin failed to withdraw money from a players account. Player: " + op.getName(), e);
        }

        return false;
    }
}
