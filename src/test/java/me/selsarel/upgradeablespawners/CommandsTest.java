/*
 * Drives the spawner plugin's root command through a shared harness, which turns text lines into
 * server actions and returns what the server printed. Each test sends "cmd <sender>
 * upgradeablespawners …" from the console or from a joined player and asserts on the returned
 * text. Permissions are set with "perm" and "op", and tab completion is called directly on the
 * registered command. Messages from background threads go to CraftServer.output, so awaitOutput
 * polls that list instead of reading the run result. Server, world and players persist across
 * tests, so each test keeps to its own players, coordinates or restores.
 */
package me.selsarel.upgradeablespawners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.craftbukkit.CraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 7: the root's sub-commands from the console and from players; then the argument and permission rules of SubCommand. */
class CommandsTest {
    @TempDir
    static File dir;
    /**
     * One running server for the whole class, so inventories, permissions and placed spawners
     * carry over from test to test.
     */
    static PluginHarness harness;

    @BeforeAll
    static void start() throws Exception {
        // The extra config line sets the price of one spawner item from get to 2, so the purchase
        // amounts below stay small.
        harness = new PluginHarness(dir, "  item: {cost: 2.0}");
        WorldTest.join(harness, "Ann", "Bob", "Op");
        // Makes the third player an operator, so that player holds every admin permission while
        // the other two hold only the defaults.
        harness.run("op Op");
    }

    private static String cmd(String sender, String line) {
        // Returns only the text printed during this run, which is why messages sent later from
        // other threads are read with awaitOutput.
        return harness.run("cmd " + sender + " upgradeablespawners " + line);
    }

    @Test
    void helpListsOnlyPermittedSubCommandsSixAPage() {
        String out = cmd("Ann", "");
        // With no arguments the root prints help page 1; a plain player sees no admin entry
        // because help lists only the sub-commands the sender may use.
        assertTrue(out.contains("Spawners help §8(§71/1") && out.contains("/upgradeablespawners get [amount]") && !out.contains(" admin "), out);
        out = cmd("Op", "help");
        assertTrue(out.contains("/upgradeablespawners admin <cmd>"), out);
        out = cmd("console", "admin help 2");
        // Six entries per page: the admin help spills onto a second page that holds reload and
        // teleport, while about, which is not there, must sit on page 1.
        assertTrue(out.contains("(§72/2§8)") && out.contains("admin reload") && out.contains("admin teleport <spawner-id>") && !out.contains("admin about"), out);
        assertTrue(cmd("console", "admin").contains("admin player <player>"), "6 on page 1");
        assertTrue(cmd("console", "nope").contains("Unknown command: nope. Try /upgradeablespawners help."));
        assertTrue(cmd("Ann", "admin reload").contains("You need the permission uspawners.admin.command."));
    }

    @Test
    void getAsksToConfirmChargesAndKeepsTheLimit() {
        // The console has no inventory or balance, so get is refused before any price is shown.
        assertTrue(cmd("console", "get").contains("can not be executed from console"));
        String out = cmd("Bob", "get");
        // Without "confirm" as the last argument, get only states the price and the exact line to
        // type.
        assertTrue(out.contains("A spawner item costs 2 for 1. Type §e/upgradeablespawners get 1 confirm"), out);
        // With 3 ingots, buying 2 at 2 each costs 4 and is refused, while buying 1 costs 2 and
        // leaves one ingot in the inventory.
        out = harness.run("give Bob GOLD_INGOT 3", "cmd Bob upgradeablespawners get 2 confirm", "cmd Bob upgradeablespawners get 1 confirm", "show inv Bob");
        assertTrue(out.contains("You cannot afford this. It costs 4.") && out.contains("You bought 1 spawner item(s) for 2.")
                && out.contains("GOLD_INGOT x1") && out.contains("SPAWNER x1 \"§ePig spawner\""), out);
        // Taking away the only spawner-limit permission leaves a limit of 0, so even one item is
        // refused; the last step restores the permission for later tests.
        out = harness.run("perm Bob -uspawners.spawners.5", "cmd Bob upgradeablespawners get 1 confirm", "perm Bob uspawners.spawners.5");
        assertTrue(out.contains("You already own the most spawners you may have (0)."), out);
    }

    @Test
    void listOpensOwnMenuAndAnothersOnlyWithPermission() {
        // The menu opens on a later tick, so the run waits two ticks before reading the open
        // inventory and then closes it.
        String out = harness.run("cmd Ann upgradeablespawners list", "tick 2", "show open Ann", "close Ann");
        assertTrue(out.contains("§8Spawners") && out.contains("Page 1 of 1"), out);
        assertTrue(cmd("Ann", "list Bob").contains("You need the permission uspawners.admin.command.list."));
        // Another player's name must belong to someone online, and the error names the failing
        // argument and its expected type.
        assertTrue(cmd("Ann", "list Nobody").contains("Argument 1: the player Nobody is not online. Expected: §8[§eplayer§8]"));
        out = harness.run("cmd Op upgradeablespawners list Bob", "tick 2", "show open Op", "close Op");
        assertTrue(out.contains("§8Spawners"), out);
    }

    @Test
    void confirmtpTeleportsAtOnceToTheSpawnerRightClickedInTheList() {
        assertTrue(cmd("Op", "confirmtp").contains("You have no teleport waiting."));
        // A right-click on list slot 9 stages a teleport to the spawner shown there, and confirmtp
        // then carries it out without delay.
        String out = harness.run("cmd console upgradeablespawners admin give Op pig", "place Op 40 64 40", "tick 2",
                "cmd Op upgradeablespawners list", "tick 2", "click Op 9 right", "cmd Op upgradeablespawners confirmtp", "show entities 40 64 40 2");
        // The player lands at the block's centre, one block above the spawner: 40 64 40 becomes
        // 40.5 65.0 40.5.
        assertTrue(out.contains("PLAYER at 40.5 65.0 40.5"), out);
        // The staged teleport is used up, so a second confirmtp again finds nothing waiting.
        assertTrue(cmd("Op", "confirmtp").contains("You have no teleport waiting."));
    }

    @Test
    void adminCommandsAndTheirArgumentErrors() throws InterruptedException {
        // The trailing 3 is an extra argument beyond the usage line; the reply shows that 2 items
        // were given.
        String out = cmd("console", "admin give Ann zombie 2 3");
        assertTrue(out.contains("You gave 2 spawner item(s) to Ann.") && out.contains("[Ann] §8[§aSpawners§8] §7§fYou got 2"), out);
        assertTrue(cmd("console", "admin give Ann dragonfly").contains("Argument 2: dragonfly is not a mob type. Expected: §8<§eentity-type§8>"));
        assertTrue(cmd("console", "admin give Nobody pig").contains("Argument 1: the player Nobody is not known."));
        assertTrue(cmd("console", "admin give Ann pig x").contains("Argument 3: x is not a number. Expected: §8[§eamount§8]"));
        // The placed spawner is stored against its owner, so the admin player lookup then counts
        // one spawner and prints its id.
        out = harness.run("cmd console upgradeablespawners admin give Ann pig", "place Ann 50 64 50", "tick 2", "cmd console upgradeablespawners admin player Ann");
        assertTrue(out.contains("The player Ann has §31§7 placed spawners. Spawner-Ids: §3["), out);
        assertTrue(cmd("console", "admin player Nobody").contains("the player Nobody is not online"));
        // Cuts the first id out of the lookup text: it skips the 16 characters of "Spawner-Ids:
        // §3[" and drops everything from the first non-digit on.
        String id = out.substring(out.indexOf("Spawner-Ids: §3[") + 16).replaceAll("\\D.*", "");
        assertTrue(cmd("console", "admin teleport " + id).contains("can not be executed from console"));
        // The teleport and the not-found reply for id 999 are produced off the main thread, so
        // their messages are read from CraftServer.output.
        harness.run("cmd Op upgradeablespawners admin teleport " + id, "cmd Op upgradeablespawners admin teleport 999");
        awaitOutput("no spawner with the id §4999");
        // Ticks the server up to 20 times, because the teleport itself is finished on a tick after
        // the lookup returns.
        for (int i = 0; i < 20 && !String.join("\n", CraftServer.output).contains("teleported to spawner. Id: §3" + id); i++) harness.run("tick 1");
        awaitOutput("Successfully teleported to spawner. Id: §3" + id);
        assertTrue(cmd("Op", "admin teleport x").contains("Argument 1: x is not a number. Expected: §8<§espawner-id§8>"));
        assertTrue(cmd("console", "admin reload").contains("Config and language successfully reloaded."));
        cmd("console", "admin about");
        awaitOutput("§7Version:§a 1.0.0 §8(§alatest§8)"); // offline: the current version
        // Granting one more node pushes the list of the player's permissions onto a second page,
        // which holds the new node but not the get command node.
        out = harness.run("perm Ann uspawners.spawners.12", "cmd console upgradeablespawners admin listperms Ann 2");
        assertTrue(out.contains("Permissions of Ann §8(§72/2") && out.contains("§euspawners.spawners.12") && !out.contains("uspawners.command.get"), out);
        assertTrue(cmd("console", "admin listperms Op").contains("The player is Op"));
        assertTrue(cmd("console", "admin listperms Ann x").contains("Argument 2: x is not a number. Expected: §8[§epage§8]"));
    }

    @Test
    void reloadReadsASoundsSectionWithShortNames() throws Exception {
        Path config = new File(dir, "plugins/UpgradeableSpawners/config.yml").toPath();
        List<String> lines = Files.readAllLines(config);
        // Appends a sounds section that uses a short key to the live config file, then reloads it.
        Files.write(config, List.of("sounds:", "  up: ENTITY_PLAYER_LEVELUP"), StandardOpenOption.APPEND);
        String out = cmd("console", "admin reload");
        // The original lines are written back before the assertion, so a failed check does not
        // leave the changed config for later tests.
        Files.write(config, lines);
        assertTrue(out.contains("Config and language successfully reloaded."), out);
    }

    @Test
    void argumentCountCaseConfirmAndPermissionRules() {
        // too few required arguments: the usage line of the sub-command; names ignore case; a non-"confirm" last token re-prompts
        assertTrue(cmd("console", "admin give Ann").contains("§8[§aHelp§8] §7§e/upgradeablespawners admin give <player> <entity-type> [amount]"));
        assertTrue(cmd("console", "ADMIN Help 2").contains("(§72/2§8)"));
        assertTrue(cmd("Ann", "get 1 yes").contains("Type §e/upgradeablespawners get 1 confirm"));
        // an unknown name below admin shows the admin help; derived permissions guard each admin sub-command
        assertTrue(cmd("console", "admin nope").contains("Spawners admin help"));
        String out = harness.run("perm Ann uspawners.admin.command", "cmd Ann upgradeablespawners admin reload", "cmd Ann upgradeablespawners admin");
        assertTrue(out.contains("You need the permission uspawners.admin.command.reload.") && out.contains("Spawners admin help §8(§71/1") && !out.contains("admin reload §7"), out);
        harness.run("perm Ann -uspawners.admin.command");
        // tab completion: sub-command names by permission, argument types, the confirm word
        Command root = harness.server.getCommandMap().getCommand("upgradeablespawners");
        // Only names the sender may use are offered, in alphabetical order, so admin is missing
        // for a plain player.
        assertEquals(List.of("confirmtp", "get", "help", "list"), root.tabComplete(player("Ann"), "upgradeablespawners", new String[]{""}));
        assertEquals(List.of("give"), root.tabComplete(player("Op"), "upgradeablespawners", new String[]{"admin", "gi"}));
        // The argument after the player is completed as an entity type, so "zomb" matches ZOMBIE.
        assertTrue(root.tabComplete(player("Op"), "upgradeablespawners", new String[]{"admin", "give", "Ann", "zomb"}).contains("ZOMBIE"));
        assertEquals(List.of("confirm"), root.tabComplete(player("Ann"), "upgradeablespawners", new String[]{"get", "1", "c"}));
        // Without the admin permission, nothing below admin is completed.
        assertEquals(List.of(), root.tabComplete(player("Ann"), "upgradeablespawners", new String[]{"admin", ""}));
        assertEquals(List.of("Bob"), root.tabComplete(player("Op"), "upgradeablespawners", new String[]{"list", "B"}));
    }

    /** Messages sent from other threads (database look-ups, the update check) arrive later. */
    private static void awaitOutput(String text) throws InterruptedException {
        // Polls every 50 ms for at most 200 tries, about ten seconds, then asserts once so the
        // failure message names the missing text.
        for (int i = 0; i < 200 && !String.join("\n", CraftServer.output).contains(text); i++) Thread.sleep(50);
        assertTrue(String.join("\n", CraftServer.output).contains(text), text);
    }

    private static org.bukkit.entity.Player player(String name) {
        // Only a player who has already joined the harness is found here.
        return harness.server.getPlayerExact(name);
    }
}
