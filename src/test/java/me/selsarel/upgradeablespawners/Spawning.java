package me.selsarel.upgradeablespawners;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.data.SpawnerConfig;
import me.selsarel.upgradeablespawners.listener.BaseModule;
import me.selsarel.upgradeablespawners.tasks.SpawnerLimitTask;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/** Shared start of the spawning tests (each needs its own server and config): Alice's zombie spawner at 3 64 3, 1 s interval, 2 mobs a spawn. */
final class Spawning {
    static final String PAUSED = "(68400-102600)";

    static PluginHarness start(File dir, int periodAmount, String... config) throws Exception {
        File data = new File(dir, "plugins/UpgradeableSpawners");
        data.mkdirs();
        Files.writeString(new File(data, "levels.yml").toPath(), "spawn_interval: {1: {value: 1, cost: 0.0}}\n"
                + "period_amount: {1: {value: " + periodAmount + ", cost: 0.0}}\nplayer_range: {1: {value: 16, cost: 0.0}}\n"
                + "nearby_entities: {1: {value: 6, cost: 0.0}}\nspawn_amount: {1: {value: 2, cost: 0.0}}\n");
        // The listeners of an earlier server in this JVM are dropped (StorageTest.start does the same).
        BaseModule.listeners.clear();
        PluginHarness harness = new PluginHarness(dir, config.length > 0 ? config : new String[]{"  xp-drop: 0"});
        WorldTest.join(harness, "Alice op");
        String out = harness.run("cmd console upgradeablespawners admin give Alice ZOMBIE", "place Alice 3 64 3", "tick 2");
        // The placement is stored on the database thread; wait (a few ticks at most) until the spawner is.
        for (int i = 0; i < 50 && !out.contains("Spawner placed."); i++) {
            Thread.sleep(20);
            out += harness.run("tick 1");
        }
        return harness;
    }

    static List<Entity> mobs(PluginHarness harness, EntityType type) {
        return harness.server.getWorld("world").getEntities().stream().filter(e -> e.getType() == type && !e.isDead()).collect(Collectors.toList());
    }

    static long tagged(PluginHarness harness) {
        return mobs(harness, EntityType.ZOMBIE).stream().filter(SpawnerConfig::isSpawnerEntity).count();
    }

    /** One more run of the plug-in's own area limit task (its next timed run falls after the 200-tick window). */
    static void runLimitTask(PluginHarness harness) throws Exception {
        Field field = SpawnerPluginCore.getInstance().taskScheduler.getClass().getDeclaredField("tasks");
        field.setAccessible(true);
        for (Object task : (Iterable<?>) field.get(SpawnerPluginCore.getInstance().taskScheduler)) {
            if (task instanceof SpawnerLimitTask) ((SpawnerLimitTask) task).run();
        }
        // The first line lets the task's async count finish, the second runs its pause/resume on the main thread.
        harness.run("tick 1", "tick 2");
    }
}
