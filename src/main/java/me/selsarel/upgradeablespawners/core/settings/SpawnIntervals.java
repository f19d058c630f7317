/*
 * Keeps fixed millisecond durations as private constants and produces a random interval in whole
 * minutes.
 */
package me.selsarel.upgradeablespawners.core.settings;

import java.util.Random;

public final class SpawnIntervals {
	private static long sixHours = 1000 * 60 * 60 * 6;
	private static long twoSeconds = 1000 * 2;
	private static long oneSecond = 1000;
	private static long fifthSecond = 200;
	
	// Random interval between 26 and 32 minutes, in milliseconds.
	public static long randomInterval() {
		Random rnd = new Random();
		// nextInt(7) yields 0 to 6; e.g. 3 gives 29 minutes, which is 1,740,000 ms.
		return (60000 * (26 + rnd.nextInt(7)));
	}
}
