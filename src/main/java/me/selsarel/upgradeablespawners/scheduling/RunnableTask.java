package me.selsarel.upgradeablespawners.scheduling;

public final class RunnableTask extends ScheduledTask {
	private final Runnable action;

	// Runs the action one second after creation and then every six hours.
	public RunnableTask(final boolean login, final Runnable runnable) {
		super(1_000L, 21_600_000L);
		this.action = runnable;
		this.start();
	}

	@Override
	public final void run() {
		// Throwables are swallowed so one failing run never cancels the fixed-rate schedule.
		try {
			this.action.run();
		} catch (final Throwable unused) {
		}
	}
}
