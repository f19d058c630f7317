// Stand-in of the host server's scheduled task (CraftBukkit's CraftTask).
package org.bukkit.craftbukkit.scheduler;

import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class CraftTask implements BukkitTask {
    final int id;
    final Plugin plugin;
    final Runnable task;
    final boolean async;
    final long period;
    long nextRun;
    private volatile boolean cancelled;
    private final CraftScheduler scheduler;

    CraftTask(CraftScheduler scheduler, int id, Plugin plugin, Runnable task, boolean async, long nextRun, long period) {
        this.scheduler = scheduler;
        this.id = id;
        this.plugin = plugin;
        this.task = task;
        this.async = async;
        this.nextRun = nextRun;
        this.period = period;
    }

    void run() {
        // This stub catches and logs the task's exceptions itself; in CraftBukkit the scheduler
        // does that, not the task.
        try {
            task.run();
        } catch (Throwable t) {
            plugin.getLogger().log(Level.WARNING, "Task #" + id + " for " + plugin.getName() + " generated an exception", t);
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        scheduler.remove(this);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public Plugin getOwner() {
        return plugin;
    }
}
