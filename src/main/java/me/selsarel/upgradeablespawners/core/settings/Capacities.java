/*
 * Keeps a private static default capacity, set to 16.
 */
package me.selsarel.upgradeablespawners.core.settings;

public final class Capacities {
	private static int defaultCapacity = 16;
}
