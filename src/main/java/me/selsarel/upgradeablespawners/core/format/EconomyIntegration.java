/*
 * Contract that every economy backend implements so the plugin can check, take and give currency
 * by player UUID or OfflinePlayer and manage a named bank. The boolean methods report whether the
 * operation succeeded, and AbstractEconomy builds transfer from has, withdraw and deposit.
 */
package me.selsarel.upgradeablespawners.core.format;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public interface EconomyIntegration {

    boolean createBank(@NotNull String bankName, @NotNull OfflinePlayer owner);

    boolean depositBank(@NotNull String bankName, double amount);

    String getServerBankName();

    double getBalance(UUID playerUUID);

    double getBalance(OfflinePlayer op);

    boolean transfer(OfflinePlayer from, double amount, OfflinePlayer to);

    boolean withdraw(OfflinePlayer op, double amount);

    boolean withdraw(UUID playerUUID, double amount);

    boolean deposit(UUID playerUUID, double amount);

    boolean deposit(OfflinePlayer op, double amount);

    boolean has(UUID playerUUID, double amount);

    boolean has(OfflinePlayer op, double amount);

}
