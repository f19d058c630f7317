/*
 * Economy backend that uses an online player's experience level as the balance. Each UUID and
 * OfflinePlayer overload pair shares one implementation by delegating one way or the other.
 * Offline players have a balance of zero and fail has, withdraw and deposit, and both bank
 * operations return false.
 */
package me.selsarel.upgradeablespawners.core.format.economy;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public final class LevelEconomy extends AbstractEconomy {

    @Override
    public final boolean withdraw(UUID playerUUID, double amount) {
        Player player = Bukkit.getPlayer(playerUUID);
        return player != null && withdraw(player, amount);
    }

    @Override
    public final double getBalance(UUID playerUUID) {
        Player player = Bukkit.getPlayer(playerUUID);
        return player == null ? 0 : player.getLevel();
    }

    @Override
    public final double getBalance(OfflinePlayer op) {
        return getBalance(op.getUniqueId());
    }

    @Override
    public final boolean createBank(@NotNull String bankName, @NotNull OfflinePlayer owner) {
        return false;
    }

    @Override
    public final boolean depositBank(@NotNull String bankName, double amount) {
        return false;
    }

    @Override
    public final boolean withdraw(OfflinePlayer op, double amount) {
        if (amount <= 0) return true;

        Player player = op.getPlayer();
        if (player == null) return false;

        // The check compares the level with the truncated amount, while the new level truncates
        // the difference: level 5 with amount 2.5 passes 5 >= 2, then the level is set to (int)
        // 2.5 = 2.
        int before = player.getLevel();

        if (before < (int) amount) {
            return false;
        }

        player.setLevel((int) (before - amount));
        return true;
    }

    @Override
    public final boolean deposit(UUID playerUUID, double amount) {
        if (amount <= 0) return true;

        Player player = Bukkit.getPlayer(playerUUID);
        return player != null && deposit(player, amount);
    }

    @Override
    public final boolean deposit(OfflinePlayer op, double amount) {
        if (amount <= 0) return true;

        Player player = op.getPlayer();
        if (player == null) return false;

        // Adds, then truncates, so level 3 plus 1.9 becomes 4.
        player.setLevel((int) (player.getLevel() + amount));
        return true;
    }

    @Override
    public final boolean has(UUID playerUUID, double amount) {
        Player player = Bukkit.getPlayer(playerUUID);
        return player != null && this.has(player, amount);
    }

    @Override
    public final boolean has(OfflinePlayer op, double amount) {
        if (amount <= 0) return true;

        Player player;

        // A Player instance is used directly; otherwise getPlayer returns the online player or
        // null.
        if (op instanceof Player) {
            player = (Player) op;
        } else {
            player = op.getPlayer();
        }

        // The level is compared with the untruncated amount, so level 2 fails a cost of 2.5.
        if (player != null && player.getLevel() >= amount) {
            return true;
        }

        return false;
    }
}
