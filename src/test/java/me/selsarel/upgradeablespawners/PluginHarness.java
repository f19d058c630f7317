package me.selsarel.upgradeablespawners;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.Main;

/**
 * Starts the stand-in server in a folder with the plug-in from the test class path, as the console does, and
 * drives it with console lines. Each test class runs in a JVM of its own (surefire reuseForks=false).
 */
public final class PluginHarness {
    public final CraftServer server;
    public final UpgradeableSpawners plugin;
    /** Console lines run once the server exists and before the plug-in loads (stand-ins that must load first). */
    public static String[] beforeLoad = {};

    /** configLines replace config.yml lines by key ("  type: sqlite" → "  type: mysql") before the start. */
    public PluginHarness(File dir, String... configLines) throws Exception {
        File config = new File(dir, "plugins/UpgradeableSpawners/config.yml");
        if (configLines.length > 0) {
            config.getParentFile().mkdirs();
            List<String> lines = Files.readAllLines(new File("../src/main/resources/config.yml").toPath());
            for (String replacement : configLines) {
                String key = replacement.substring(0, replacement.indexOf(':') + 1);
                lines.replaceAll(line -> line.startsWith(key) ? replacement : line);
            }
            Files.write(config.toPath(), lines);
        }
        server = new CraftServer(dir);
        for (String line : beforeLoad) Main.run(server, line);
        plugin = (UpgradeableSpawners) server.loadPlugin(PluginHarness.class.getClassLoader());
        server.enablePlugin(plugin);
        server.tick(1);
    }

    /** Runs console lines; returns what was printed meanwhile, one printed line per line. */
    public String run(String... lines) {
        int from = CraftServer.output.size();
        for (String line : lines) Main.run(server, line);
        return String.join("\n", CraftServer.output.subList(from, CraftServer.output.size()));
    }
}
