/*
 * Runs the purchase flows with experience levels as the currency and with the entity-change option
 * off, on one server shared by all tests. The "level" harness command sets or prints a player's
 * level, so each price shows up as the change in that level. One test calls the economy object
 * directly to check a withdrawal that is too large, and another opens the upgrade menu through
 * MenusTest.open to check which items are drawn.
 */
package me.selsarel.upgradeablespawners;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.craftbukkit.CraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 9 with economy.type.exp-levels (Vault is on in the config but absent), and issue 8 with spawner.entity-change false. */
class EconomyLevelsTest {
    @TempDir
    static File dir;
    static PluginHarness harness;

    @BeforeAll
    static void start() throws Exception {
        // The two lines are added to the config: one turns on level payment, the other disables
        // changing the mob type.
        harness = new PluginHarness(dir, "    exp-levels: true", "  entity-change: false");
        WorldTest.join(harness, "Ann", "Bob");
    }

    @Test
    void levelsPayForGetAndForAnUpgrade() {
        assertTrue(String.join("\n", CraftServer.output).contains("Using experience levels (exp) for economy."));
        String out = harness.run("level Ann 9999", "cmd Ann upgradeablespawners get 2 confirm", "level Ann", "show inv Ann");
        // Two items cost 10,000 levels, so 9999 is refused and no spawner reaches the inventory.
        assertTrue(out.contains("You cannot afford this. It costs 10,000.") && out.contains("Ann has level 9999") && !out.contains("SPAWNER"), out);
        out = harness.run("level Ann 11000", "cmd Ann upgradeablespawners get 2 confirm", "level Ann", "show inv Ann");
        // 11000 minus 10,000 leaves level 1000.
        assertTrue(out.contains("You bought 2 spawner item(s) for 10,000.") && out.contains("Ann has level 1000") && out.contains("SPAWNER x2"), out);
        MenusTest.open(harness, "Bob", 0);
        out = harness.run("level Bob 1000", "click Bob 13", "tick 1", "show open Bob", "level Bob");
        // Slot 13 raises player range from 16 to 24 for 1000 levels, which takes the player to
        // exactly 0.
        assertTrue(out.contains("Now: §f24") && out.contains("Bob has level 0"), out);
    }

    @Test
    void withdrawingMoreLevelsThanOwnedFailsAndKeepsThem() {
        harness.run("level Ann 5");
        // A failed withdrawal returns false and takes nothing, so the level reads 5 afterwards.
        assertFalse(harness.plugin.getEconomyIntegration().withdraw(harness.server.getPlayerExact("Ann"), 20));
        assertTrue(harness.run("level Ann").contains("Ann has level 5"));
    }

    @Test
    void entityTypeItemHiddenWhenEntityChangeIsOff() {
        String out = MenusTest.open(harness, "Bob", 100);
        assertTrue(out.contains("§8Spawner upgrades") && out.contains("Butcher mode"), out);
        // Slot 20 holds the mob type item when entity change is on, so here neither its name nor
        // that slot may appear.
        assertFalse(out.contains("Mob type") || out.contains("\n20: "), out);
    }
}
