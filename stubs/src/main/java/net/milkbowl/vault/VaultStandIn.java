// Stand-in for the Vault plug-in: registers an in-memory Economy; console: balance <player> [amount], bank <name>.
package net.milkbowl.vault;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;
import org.bukkit.craftbukkit.StandIn;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Area;

public class VaultStandIn extends JavaPlugin implements StandIn {
    private final MemoryEconomy economy = new MemoryEconomy();

    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, economy, this, ServicePriority.Normal);
    }

    @Override
    public String control(String[] args) {
        if (args.length >= 2 && args[0].equals("balance")) {
            UUID id = Area.id(args[1]);
            if (args.length >= 3) economy.balances.put(id, Double.parseDouble(args[2]));
            return args[1] + " has " + economy.balances.getOrDefault(id, 0D);
        }
        if (args.length == 2 && args[0].equals("bank")) {
            Double bank = economy.banks.get(args[1]);
            return bank == null ? "no bank " + args[1] : "bank " + args[1] + " holds " + bank;
        }
        return "usage: balance <player> [amount] | bank <name>";
    }

    /** Balances by player id and banks by name, all in memory. */
    static final class MemoryEconomy implements Economy {
        final Map<UUID, Double> balances = new HashMap<>();
        final Map<String, Double> banks = new HashMap<>();

        @Override
        public String getName() {
            return "MemoryEconomy";
        }

        @Override
        public boolean hasBankSupport() {
            return true;
        }

        @Override
        public List<String> getBanks() {
            return new ArrayList<>(banks.keySet());
        }

        @Override
        public EconomyResponse createBank(String name, OfflinePlayer player) {
            if (banks.containsKey(name)) return new EconomyResponse(0, banks.get(name), ResponseType.FAILURE, "bank exists");
            banks.put(name, 0D);
            return new EconomyResponse(0, 0, ResponseType.SUCCESS, null);
        }

        @Override
        public EconomyResponse bankDeposit(String name, double amount) {
            Double balance = banks.get(name);
            if (balance == null) return new EconomyResponse(amount, 0, ResponseType.FAILURE, "no such bank");
            banks.put(name, balance + amount);
            return new EconomyResponse(amount, balance + amount, ResponseType.SUCCESS, null);
        }

        @Override
        public double getBalance(OfflinePlayer player) {
            return balances.getOrDefault(player.getUniqueId(), 0D);
        }

        @Override
        public boolean has(OfflinePlayer player, double amount) {
            return getBalance(player) >= amount;
        }

        @Override
        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            double balance = getBalance(player);
            if (amount < 0) return new EconomyResponse(amount, balance, ResponseType.FAILURE, "negative amount");
            if (balance < amount) return new EconomyResponse(amount, balance, ResponseType.FAILURE, "insufficient funds");
            balances.put(player.getUniqueId(), balance - amount);
            return new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS, null);
        }

        @Override
        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            double balance = getBalance(player);
            if (amount < 0) return new EconomyResponse(amount, balance, ResponseType.FAILURE, "negative amount");
            balances.put(player.getUniqueId(), balance + amount);
            return new EconomyResponse(amount, balance + amount, ResponseType.SUCCESS, null);
        }
    }
}
