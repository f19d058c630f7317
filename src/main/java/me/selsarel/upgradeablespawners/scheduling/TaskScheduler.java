/*
 * Owns the five-thread executor behind every ScheduledTask and tracks registered
 * BukkitRepeatingTasks, so one shutdown call stops both kinds.
 */
package me.selsarel.upgradeablespawners.scheduling;

import io.netty.util.internal.ConcurrentSet;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;

public final class TaskScheduler {
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(5);
	private final ConcurrentSet<BukkitRepeatingTask> tasks = new ConcurrentSet();

	public final ScheduledExecutorService getExecutor() {
		return this.executor;
	}

	public final void register(final BukkitRepeatingTask timer) {
		this.tasks.add(timer);
	}

	public final void unregister(final BukkitRepeatingTask timer) {
		this.tasks.remove(timer);
	}

	public final void shutdown() {
		try {
			// After shutdown the executor accepts no new work, and under the JDK's default policy
			// periodic tasks already scheduled do not run again.
			this.executor.shutdown();
		} catch (final Throwable e) {
			SpawnerPluginCore.getInstance().error("Failed to shutdown async tasks.", e);
		}
		try {
			// Iterates over a copy because each stop calls unregister, which removes the task from
			// this set.
			final ArrayList<BukkitRepeatingTask> copiedCollection = new ArrayList<>(this.tasks);
			copiedCollection.forEach(task -> {
				try {
					task.stop();
				} catch (Throwable unused) {
				}
			});
		} catch (final Throwable e) {
			SpawnerPluginCore.getInstance().error("Failed to shutdown sync tasks.", e);
		}
	}
}
