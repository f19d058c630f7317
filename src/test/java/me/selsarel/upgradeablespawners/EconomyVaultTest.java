/*
 * Checks the purchase flows when a Vault economy plugin is enabled before this plugin chooses its
 * economy, then tests the edge cases of has, withdraw and getBalance on the item, level and Vault
 * economies. The balance is set with the "control Vault balance" harness command and read back the
 * same way. The shared helper runs one fixed sequence against any AbstractEconomy, so all three
 * are held to the same rules.
 */
package me.selsarel.upgradeablespawners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import me.selsarel.upgradeablespawners.core.format.economy.AbstractEconomy;
import me.selsarel.upgradeablespawners.core.format.economy.ItemEconomy;
import me.selsarel.upgradeablespawners.core.format.economy.LevelEconomy;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 9 with the Vault stand-in enabled before the economy is picked; then has/withdraw edges of all three economies. */
class EconomyVaultTest {
    @TempDir
    static File dir;
    static PluginHarness harness;

    @BeforeAll
    static void start() throws Exception {
        // beforeLoad is read when the harness starts, so Vault is already enabled when the plugin
        // looks for an economy provider.
        PluginHarness.beforeLoad = new String[]{"enable net.milkbowl.vault.VaultStandIn Vault"};
        harness = new PluginHarness(dir);
        WorldTest.join(harness, "Ann", "Bob", "Cid");
    }

    @Test
    void vaultPaysForGetAndForAnUpgrade() {
        assertTrue(String.join("\n", CraftServer.output).contains("Successful integrated Vault economy into economy system. Name: MemoryEconomy"));
        String out = harness.run("control Vault balance Ann 9999", "cmd Ann upgradeablespawners get 2 confirm", "control Vault balance Ann", "show inv Ann");
        // 2 items cost 10,000, so a balance of 9999 is refused and stays 9999.0.
        assertTrue(out.contains("You cannot afford this. It costs 10,000.") && out.contains("Ann has 9999.0") && !out.contains("SPAWNER"), out);
        out = harness.run("control Vault balance Ann 11000", "cmd Ann upgradeablespawners get 2 confirm", "control Vault balance Ann", "show inv Ann");
        assertTrue(out.contains("You bought 2 spawner item(s) for 10,000.") && out.contains("Ann has 1000.0") && out.contains("SPAWNER x2"), out);
        MenusTest.open(harness, "Bob", 0);
        out = harness.run("control Vault balance Bob 1000", "click Bob 13", "tick 1", "show open Bob", "control Vault balance Bob");
        // The 1000 upgrade takes the whole 1000 balance, leaving 0.0.
        assertTrue(out.contains("Now: §f24") && out.contains("Bob has 0.0"), out);
    }

    @Test
    void zeroPriceAndExactBalanceInEveryEconomy() {
        // Each economy starts from a balance of 5 in its own currency: gold ingots, levels, then
        // the Vault balance.
        Player cid = harness.server.getPlayerExact("Cid");
        harness.run("give Cid GOLD_INGOT 5");
        assertZeroAndExact(new ItemEconomy(), cid);
        harness.run("level Cid 5");
        assertZeroAndExact(new LevelEconomy(), cid);
        harness.run("control Vault balance Cid 5");
        assertZeroAndExact(harness.plugin.getEconomyIntegration(), cid);
    }

    /** With a balance of 5: a zero price is always met and takes nothing; 6 is too much; exactly 5 is taken whole. */
    private static void assertZeroAndExact(AbstractEconomy economy, Player player) {
        String name = economy.getClass().getSimpleName();
        assertTrue(economy.has(player, 0) && economy.withdraw(player, 0), name);
        assertEquals(5, economy.getBalance(player), name);
        assertFalse(economy.has(player, 6), name);
        assertTrue(economy.has(player, 5) && economy.withdraw(player, 5), name);
        assertEquals(0, economy.getBalance(player), name);
        // After the whole balance has been taken, a zero price still passes.
        assertTrue(economy.has(player, 0), name);
    }
}
