// Stand-in of the host server's scheduler (CraftBukkit): sync tasks run only when ticks are run; async ones on a thread pool.
package org.bukkit.craftbukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class CraftScheduler implements BukkitScheduler {
    private final List<CraftTask> pending = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Craft Scheduler Thread");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;
    private int nextId = 1;
    private int runningAsync;

    /** Sync: first run delay ticks on (at least the next tick). Async with no delay: started at once. Period 0 = once. */
    private synchronized CraftTask schedule(Plugin plugin, Runnable task, long delay, long period, boolean async) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        CraftTask t = new CraftTask(this, nextId++, plugin, task, async, currentTick + Math.max(1, delay), period);
        if (async && delay <= 0) {
            launch(t);
            if (period <= 0) return t;
            t.nextRun = currentTick + period;
        }
        pending.add(t);
        return t;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, 0, false); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0, false); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1, period), false); }
    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, 0, true); }
    @Override public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0, true); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1, period), true); }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        new ArrayList<>(pending).stream().filter(t -> t.plugin == plugin).forEach(CraftTask::cancel);
    }

    synchronized void remove(CraftTask task) {
        pending.remove(task);
    }

    public synchronized long getCurrentTick() {
        return currentTick;
    }

    /** One server tick: runs the sync tasks that are due (in the order scheduled) and starts the due async ones. */
    public void tick() {
        List<CraftTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Iterator<CraftTask> it = pending.iterator(); it.hasNext(); ) {
                CraftTask t = it.next();
                if (t.nextRun > currentTick) continue;
                due.add(t);
                if (t.period > 0) t.nextRun = currentTick + t.period; else it.remove();
            }
        }
        for (CraftTask t : due) {
            if (t.isCancelled()) continue;
            if (t.async) launch(t); else t.run();
        }
    }

    private synchronized void launch(CraftTask t) {
        runningAsync++;
        pool.execute(() -> {
            try {
                t.run();
            } finally {
                synchronized (this) {
                    runningAsync--;
                    notifyAll();
                }
            }
        });
    }

    /** Waits until no async task is running (or the time is up); true if idle. */
    public synchronized boolean awaitAsync(long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (runningAsync > 0 && System.currentTimeMillis() < end) wait(Math.max(1, end - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return runningAsync == 0;
    }

    /** Drops every pending task (server stop). */
    public synchronized void cancelAll() {
        new ArrayList<>(pending).forEach(CraftTask::cancel);
    }
}
