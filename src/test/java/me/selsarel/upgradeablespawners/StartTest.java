/*
 * Starts the plug-in with no config lines, so the harness writes no config.yml and the file
 * checked here must come from the plug-in. It also checks that the plug-in enables, registers its
 * command and at least two listeners, and prints help to an op.
 */
package me.selsarel.upgradeablespawners;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import me.selsarel.upgradeablespawners.listener.BaseModule;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    File dir;

    @Test
    void enablesWithCommandAndListenersAndPrintsHelp() throws Exception {
        PluginHarness harness = new PluginHarness(dir);
        assertTrue(harness.plugin.isEnabled());
        assertNotNull(harness.server.getCommandMap().getCommand("upgradeablespawners"));
        assertTrue(BaseModule.listeners.size() >= 2);
        assertTrue(new File(dir, "plugins/UpgradeableSpawners/config.yml").isFile());
        String out = harness.run("join Alice op", "cmd Alice upgradeablespawners help");
        assertTrue(out.contains("/upgradeablespawners get"), out);
        assertTrue(out.contains("/upgradeablespawners list"), out);
    }
}
