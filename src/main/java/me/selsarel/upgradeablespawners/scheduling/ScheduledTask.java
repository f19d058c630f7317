/*
 * Repeating task on the core TaskScheduler's shared thread pool, with delay and interval in
 * milliseconds at a fixed rate. Unlike BukkitRepeatingTask, it is not added to TaskScheduler's
 * set; it ends through stop or when that executor shuts down.
 */
package me.selsarel.upgradeablespawners.scheduling;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;

import org.jetbrains.annotations.Nullable;

public abstract class ScheduledTask implements Runnable, TimedTask {
	private final long delay;
	private final long interval;
	private ScheduledFuture<?> future;

	public ScheduledTask(final long delay, final long interval) {
		this.delay = delay;
		this.interval = interval;
	}

	public final void start() {
		if (this.future != null) {
			// A second start without a stop is rejected, so one object never holds two schedules.
			throw new IllegalStateException("Task already started");
		} else {
			final ScheduledExecutorService executor = SpawnerPluginCore.getInstance().taskScheduler.getExecutor();
			// With scheduleAtFixedRate, a run that throws suppresses all later runs, so run bodies
			// catch their own errors.
			this.future = executor.scheduleAtFixedRate(this, this.delay, this.interval, TimeUnit.MILLISECONDS);
		}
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
	public final void logError(final Throwable throwable, final @Nullable String message) {
		final String finalMessage = message != null ? message : throwable.getMessage();
		SpawnerPluginCore.getInstance().getLogger().warning("[Tasks] Error: " + finalMessage);
		throwable.printStackTrace();
	}

	@Override
	public final void stop() {
		try {
			this.onShutdown();
		} catch (final Throwable t) {
			SpawnerPluginCore.getInstance().error("Failed to call shutdown task for procedure.", t);
		}

		if (this.future != null) {
			// Passing false lets a run already in progress finish, and clearing future allows
			// start to be called again.
			this.future.cancel(false);
			this.future = null;
		}
	}

	@Override
	public void onShutdown() {
		;
	}
}
