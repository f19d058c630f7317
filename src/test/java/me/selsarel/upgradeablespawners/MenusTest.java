/*
 * Exercises the plugin's inventory menus through clicks on slot numbers: the upgrade menu, the mob
 * type chooser, the owner's spawner list with pages and teleport, and a reloaded GUI file. Vault
 * is absent, so gold ingots are the currency and every price shows up in the ingot count. All
 * tests share one server, and each uses its own player and coordinates, so purchases and placed
 * spawners do not overlap. The open helper is also used by the economy tests to reach a spawner's
 * upgrade menu.
 */
package me.selsarel.upgradeablespawners;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.CraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 8 (menus, by clicks) and issue 9's item currency: Vault is on in the config but absent, so gold ingots pay. */
class MenusTest {
    @TempDir
    static File dir;
    static PluginHarness harness;

    @BeforeAll
    static void start() throws Exception {
        // Sets the teleport cost to 5, the price checked in the spawner list.
        harness = new PluginHarness(dir, "  teleportation: {cost: 5.0}");
        // "op" after the last name makes that player an operator when joining.
        WorldTest.join(harness, "Ann", "Bob", "Cid", "Dan", "Eve", "Op op");
    }

    /** Claims a vanilla spawner at x 64 0 for the player and opens its upgrade menu. */
    static String open(PluginHarness harness, String player, int x) {
        String at = " " + x + " 64 0";
        // The returned text holds the output of every step, with the open menu listed last.
        return harness.run("setblock" + at + " SPAWNER ZOMBIE", "rightclick " + player + at, "tick 1", "rightclick " + player + at, "tick 1", "show open " + player);
    }

    @Test
    void upgradeMenuBuysALevelTogglesButcherAndWritesTheBlock() {
        String out = open(harness, "Ann", 0);
        assertTrue(out.contains("13: ENDER_EYE x1 \"§ePlayer range\" lore [§7Now: §f16, §7Next: §f24, §7Cost: §f1,000"), out);
        // The first range upgrade costs 1000 of the 1500 ingots, leaving 500; slot 24 toggles
        // butcher mode.
        out = harness.run("give Ann GOLD_INGOT 1500", "click Ann 13", "click Ann 24", "tick 1", "show open Ann", "show inv Ann", "show block 0 64 0");
        assertTrue(out.contains("Now: §f24, §7Next: §f32, §7Cost: §f2,500") && out.contains("Butcher mode: §aon") && out.contains("GOLD_INGOT x500"), out);
        // The new range is written into the spawner block itself, not only shown in the menu.
        assertTrue(out.contains("player range 24"), out);
    }

    @Test
    void upgradeFailsWithoutMoneyWithoutPermissionAndAtTheHighestLevel() {
        open(harness, "Bob", 100);
        String out = harness.run("click Bob 13", "show open Bob");
        assertTrue(out.contains("13: ENDER_EYE x1 \"§cNot enough money\" lore [§7Cost: §f1,000]"), out);
        // With 3500 ingots but without the upgrade permission, the click is refused and no ingot
        // is taken.
        out = harness.run("close Bob", "give Bob GOLD_INGOT 3500", "perm Bob -uspawners.upgrade", "rightclick Bob 100 64 0", "tick 1",
                "click Bob 13", "show open Bob", "show inv Bob");
        assertTrue(out.contains("§cNo permission\" lore [§7Needs: §fuspawners.upgrade]") && out.contains("GOLD_INGOT x3500"), out);
        // 3500 pays for 1000 then 2500, taking range from 16 to 24 to 32; the third click finds
        // the highest level and no ingots are left.
        out = harness.run("close Bob", "perm Bob uspawners.upgrade", "rightclick Bob 100 64 0", "tick 1",
                "click Bob 13", "click Bob 13", "click Bob 13", "show open Bob", "show inv Bob");
        assertTrue(out.contains("13: ENDER_EYE x1 \"§cHighest level reached\" lore [§7Now: §f32]") && !out.matches("(?s).*GOLD_INGOT x[1-9].*"), out);
    }

    @Test
    void entityChooserBuysAnUnlockedTypeAndGoesBack() {
        open(harness, "Cid", 200);
        // Slot 20 of the upgrade menu opens the mob type chooser.
        String out = harness.run("click Cid 20", "tick 1", "show open Cid");
        assertTrue(out.contains("§8Choose a mob type") && out.contains("10: COW_SPAWN_EGG x1 \"§eCow\" lore [§7Cost: §f1,000, §7Unlocked: §ayes")
                && out.contains("13: ZOMBIE_SPAWN_EGG x1 \"§eZombie\" lore [§aBought"), out);
        // A type whose permission is missing shows as locked, and one that cannot be paid for
        // shows the money error.
        out = harness.run("click Cid 17", "click Cid 10", "show open Cid");
        assertTrue(out.contains("17: BLAZE_SPAWN_EGG x1 \"§cLocked\" lore [§7Needs: §fuspawners.mob.blaze]")
                && out.contains("10: COW_SPAWN_EGG x1 \"§cNot enough money\""), out);
        // Buying sheep for all 1000 ingots changes the block's type and returns to the upgrade
        // menu.
        out = harness.run("give Cid GOLD_INGOT 1000", "click Cid 11", "tick 1", "show open Cid", "show block 200 64 0", "show inv Cid");
        assertTrue(out.contains("§8Spawner upgrades") && out.contains("Mob type: §fSheep") && out.contains("SPAWNER at 200 64 0: SHEEP"), out);
        assertFalse(out.matches("(?s).*GOLD_INGOT x[1-9].*"), out);
    }

    @Test
    void spawnerListOpensUpgradesAndTeleportsForTheCost() {
        harness.run("setblock 300 64 0 SPAWNER PIG", "rightclick Dan 300 64 0", "setblock 300 64 300 SPAWNER COW", "rightclick Dan 300 64 300");
        String out = harness.run("cmd Dan upgradeablespawners list", "tick 2", "show open Dan");
        // The order of the two spawners in the list is not fixed, so the cow's slot is found from
        // the output and the pig takes the other.
        String cow = out.contains("9: SPAWNER x1 \"§eCow") ? "9" : "10", pig = cow.equals("9") ? "10" : "9";
        assertTrue(out.contains(pig + ": SPAWNER x1 \"§ePig spawner\" lore [§7World: §fworld, §7Position: §f300 64 0") && out.contains("Position: §f300 64 300"), out);
        out = harness.run("click Dan " + cow + " right", "show open Dan");
        assertTrue(out.contains(cow + ": SPAWNER x1 \"§cNot enough money\" lore [§7Cost: §f5.0]"), out);
        // A left-click opens the spawner's upgrade menu, and its slot 40 goes back to the list it
        // came from.
        out = harness.run("click Dan " + pig, "tick 1", "show open Dan", "click Dan 40", "tick 1", "show open Dan");
        assertTrue(out.contains("§7Back to §f§8Spawners") && out.indexOf("§8Spawners\n") > out.indexOf("§8Spawner upgrades"), out);
        // 6 ingots pay the cost of 5 and leave 1; the wait of 61 ticks lets the delayed teleport
        // run.
        out = harness.run("give Dan GOLD_INGOT 6", "click Dan " + cow + " right", "tick 61", "show entities 300 65 300 1", "show inv Dan");
        assertTrue(out.contains("PLAYER at 300.5 65.0 300.5") && out.contains("GOLD_INGOT x1"), out);
        // After the teleport the player's data holds no open menu.
        assertNull(harness.plugin.getDatabase().getPlayerData(harness.server.getPlayerExact("Dan")).getOpenMenu());
    }

    @Test
    void spawnerListPagesAndRefusesASpawnerNoLongerLoaded() {
        // 28 spawners fill page 1 from slot 9 to slot 35 with 27 of them, and page 2 holds the
        // last one in slot 9.
        for (int i = 0; i < 28; i++) harness.run("setblock " + (1000 + i) + " 64 1000 SPAWNER PIG", "rightclick Op " + (1000 + i) + " 64 1000");
        String out = harness.run("cmd Op upgradeablespawners list", "tick 2", "show open Op", "click Op 42", "tick 1", "show open Op");
        assertTrue(out.contains("35: SPAWNER") && out.contains("Page 1 of 2, §7Next: §f2"), out);
        // A redraw while "This is the first page" shows over the previous-page button leaves it to come back.
        out = harness.run("click Op 38", "click Op 38", "click Op 42", "tick 21", "show open Op", "click Op 38", "show open Op");
        assertTrue(out.contains("38: PAPER x1 \"§ePrevious page\" lore [§7Page 2 of 2") && out.contains("Page 1 of 2, §7Previous: §f-"), out);
        out = harness.run("click Op 42", "tick 1", "show open Op");
        out = out.substring(out.lastIndexOf("§8Spawners"));
        assertTrue(out.contains("9: SPAWNER") && !out.contains("10: SPAWNER") && out.contains("Page 2 of 2"), out);
        assertTrue(harness.run("click Op 42", "show open Op").contains("§cThis is the last page"));
        // The list holds the spawner removed meanwhile; the plug-in forgets no spawner on a chunk unload.
        out = harness.run("break Op 1027 64 1000", "click Op 9", "show open Op");
        assertTrue(out.contains("9: SPAWNER x1 \"§cNot loaded\""), out);
    }

    @Test
    void guiFileWithACustomChildItemAndAPageButtonInTwoSlotsReloads() throws Exception {
        File file = new File(dir, "plugins/UpgradeableSpawners/Language/en-US_gui.yml");
        // The shipped bytes are kept so the file can be written back and reloaded at the end.
        byte[] shipped = Files.readAllBytes(file.toPath());
        YamlConfiguration gui = YamlConfiguration.loadConfiguration(file);
        gui.set("gui.main.items.custom.child_note", Map.of("slots", 1, "material", "PAPER", "name", "&7Note"));
        // The previous-page button now fills slots 38 and 39, while the reply checked below reads
        // slots 37 and 38.
        gui.set("common.items.default.refresh_page_previous.slots", List.of(38, 39));
        gui.save(file);
        String out = harness.run("cmd console upgradeablespawners admin reload");
        assertTrue(out.contains("successfully reloaded"), out);
        out = open(harness, "Eve", 400);
        assertTrue(out.contains("0: PAPER x1 \"§7Note\"") && out.contains("13: ENDER_EYE x1 \"§ePlayer range\""), out);
        // "This is the first page" shows over both slots of the button and leaves both after its delay.
        out = harness.run("close Eve", "cmd Eve upgradeablespawners list", "tick 2", "click Eve 38", "tick 21", "show open Eve");
        assertTrue(out.contains("37: PAPER x1 \"§ePrevious page\"") && out.contains("38: PAPER x1 \"§ePrevious page\""), out);
        // Restores the shipped GUI file and reloads it, so other tests see the default layout.
        Files.write(file.toPath(), shipped);
        harness.run("close Eve", "cmd console upgradeablespawners admin reload");
    }

    @Test
    void itemCurrencyIsTheFallbackAndPaysForGet() {
        assertTrue(String.join("\n", CraftServer.output).contains("Using default item currency for economy."));
        String out = harness.run("give Eve GOLD_INGOT 9999", "cmd Eve upgradeablespawners get 2 confirm", "show inv Eve");
        // 2 items cost 10,000, so 9999 ingots are refused and all of them stay in the inventory.
        assertTrue(out.contains("You cannot afford this. It costs 10,000.") && out.contains("GOLD_INGOT x9999") && !out.contains("SPAWNER"), out);
        // The inventory then holds 20,000 ingots, and the purchase takes 10,000.
        out = harness.run("give Eve GOLD_INGOT 10001", "cmd Eve upgradeablespawners get 2 confirm", "show inv Eve");
        assertTrue(out.contains("You bought 2 spawner item(s) for 10,000.") && out.contains("GOLD_INGOT x1") && out.contains("SPAWNER x2"), out);
    }
}
