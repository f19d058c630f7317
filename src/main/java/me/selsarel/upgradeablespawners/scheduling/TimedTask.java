/*
 * Common contract of both task kinds: timing, stopping, shutdown hook and error logging.
 */
package me.selsarel.upgradeablespawners.scheduling;

import org.jetbrains.annotations.Nullable;

public interface TimedTask {
	long getDelay();

	long getInterval();

	void stop();

	void onShutdown();

	void logError(Throwable e, @Nullable String message);
}
