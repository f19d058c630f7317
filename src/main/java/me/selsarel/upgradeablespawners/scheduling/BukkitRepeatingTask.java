/*
 * Repeating task on the Bukkit scheduler's main thread, with delay and interval in server ticks.
 * start schedules it and also registers it with the core TaskScheduler. stop cancels it and
 * unregisters it, so TaskScheduler.shutdown can stop any task that is still registered.
 */
package me.selsarel.upgradeablespawners.scheduling;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.Nullable;

public abstract class BukkitRepeatingTask implements Runnable, TimedTask {
	private final long delay;
	private final long interval;
	private BukkitTask task;

	public BukkitRepeatingTask(final long delay, final long interval) {
		this.delay = delay;
		this.interval = interval;
	}

	public final void start() {
		final BukkitScheduler scheduler = Bukkit.getScheduler();
		this.task = scheduler.runTaskTimer(SpawnerPluginCore.getInstance().getPlugin(), this, this.delay, this.interval);
		SpawnerPluginCore.getInstance().taskScheduler.register(this);
	}

	@Override
	public final void logError(final Throwable throwable, final @Nullable String message) {
		final String finalMessage = message != null ? message : throwable.getMessage();
		SpawnerPluginCore.getInstance().getLogger().warning("[Tasks] Error: " + finalMessage);
		throwable.printStackTrace();
	}

	@Override
	public final long getDelay() {
		return this.delay;
	}

	@Override
	public final long getInterval() {
		return this.interval;
	}

	@Override
	public final void stop() {
		try {
			// If cancel throws, for example because start was never called and task is null, the
			// error is ignored and the task is still unregistered.
			this.task.cancel();
		} catch (final Throwable unused) {
		}
		SpawnerPluginCore.getInstance().taskScheduler.unregister(this);
	}

	@Override
	public final void onShutdown() {
	}
}
