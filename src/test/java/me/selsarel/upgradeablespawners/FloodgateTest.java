/*
 * Sets a player up as a bedrock client and checks that get, given without "confirm", asks for
 * confirmation in a form with Confirm and Cancel buttons. The "control floodgate answer" harness
 * command picks a button. Confirm charges the price and gives the item; Cancel leaves balance and
 * inventory unchanged. Each server is started in the test itself, in a per-test temporary folder.
 */
package me.selsarel.upgradeablespawners;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FloodgateTest {
    @TempDir
    File dir;

    @Test
    void bedrockPlayerConfirmsPurchaseInAFormAndCancelBuysNothing() throws Exception {
        // Both plugins must be enabled before the harness loads this plugin, so that it uses
        // Vault's economy and finds the bedrock player API.
        PluginHarness.beforeLoad = new String[]{"enable net.milkbowl.vault.VaultStandIn Vault", "enable org.geysermc.floodgate.FloodgateStandIn floodgate"};
        PluginHarness harness = new PluginHarness(dir);
        harness.run("join Alice uspawners.get", "tick 2", "control floodgate bedrock Alice", "control Vault balance Alice 20000");
        String out = harness.run("cmd Alice upgradeablespawners get 1");
        assertTrue(out.contains("[form] Confirm this Action") && out.contains("[Confirm | Cancel]"), out);
        harness.run("control floodgate answer Alice confirm", "tick 2");
        // One item costs 5000, so 20000 drops to 15000.
        assertTrue(harness.run("control Vault balance Alice").contains("Alice has 15000.0"));
        assertTrue(harness.run("show inv Alice").contains("SPAWNER x1"));

        harness.run("cmd Alice upgradeablespawners get 1", "control floodgate answer Alice cancel", "tick 2");
        // After Cancel the balance and the spawner count are still those left by the first
        // purchase.
        assertTrue(harness.run("control Vault balance Alice").contains("Alice has 15000.0"));
        assertTrue(harness.run("show inv Alice").contains("SPAWNER x1"));
    }
}
