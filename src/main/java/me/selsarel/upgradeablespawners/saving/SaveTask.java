/*
 * Periodically writes dirty Saveable objects that a subclass collects. It starts itself on
 * construction on the shared executor, with a 10,000 ms delay and period, and each round saves at
 * most maxSaves objects (10 by default).
 */
package me.selsarel.upgradeablespawners.saving;

import java.util.ArrayList;
import java.util.List;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.time.util.TimeUtils;
import me.selsarel.upgradeablespawners.scheduling.ScheduledTask;

public abstract class SaveTask extends ScheduledTask {
	private static final int DEFAULT_PERIOD = 10_000;
	private final int maxSaves;
	private final int minSaveTime;

	public SaveTask() {
		this(10, 5);
	}

	private SaveTask(final int maxSave, final int minSaveTimeOver) {
		super(DEFAULT_PERIOD, DEFAULT_PERIOD);
		this.maxSaves = maxSave;
		this.minSaveTime = minSaveTimeOver;
		this.start();
	}

	protected final boolean isSaveDue(final Saveable changeSaveable) {
		// An object is due only when it is dirty and TimeUtils.elapsedUnits with unit "m" since
		// its timestamp reaches minSaveTime, which is 5 with the default constructor.
		return changeSaveable.needsSave() && TimeUtils.elapsedUnits(changeSaveable.getTimestamp(), "m") >= this.minSaveTime;
	}

	public abstract void collectSaveables(List<Saveable> toSave);

	@Override
	public void run() {
		// Once the plugin is disabled, the task cancels itself instead of saving.
		if (SpawnerPluginCore.getInstance().getPlugin().isEnabled()) {
			try {
				final List<Saveable> toSave = new ArrayList();

				try {
					// If collection throws, whatever was added before the failure is still saved.
					this.collectSaveables(toSave);
				} catch (Throwable e) {
					SpawnerPluginCore.getInstance().error("Failed to collect saveables.", e);
				}

				if (toSave.isEmpty()) {
					return;
				}

				// With too many pending entries only the first ones in save order are written this round.
				if (toSave.size() > this.maxSaves) {
					// Example with the default cap: 14 pending objects are sorted and only the
					// first 10 are saved. The boolean from save is ignored.
					toSave.sort(Saveable::compareSaveOrder);

					for (int i = 0; i < toSave.size() && i < this.maxSaves; ++i) {
						final Saveable saveable = toSave.get(i);

						try {
							saveable.save();
						} catch (final Throwable e) {
							SpawnerPluginCore.getInstance().error("Failed to save change for object.", e);
						}
					}
				} else {
					toSave.forEach(saveable -> {
						try {
							saveable.save();
						} catch (Throwable e) {
							SpawnerPluginCore.getInstance().error("Failed to save change for object.", e);
						}
					});
				}
			} catch (final Throwable e) {
				this.logError(e, "Failed to run change saver.");
			}
		} else {
			this.stop();
		}
	}
}
