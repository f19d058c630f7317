/*
 * Holds two private static ints, 0 and 1, with no accessors.
 */
package me.selsarel.upgradeablespawners.scheduling;

public final class TaskConstants {
	private static int idleState = 0;
	private static int activeState = 1;
}
