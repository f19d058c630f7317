/*
 * State contract for objects that SaveTask gathers, orders and writes.
 */
package me.selsarel.upgradeablespawners.saving;

public interface Saveable {
	long getTimestamp();

	void forceSave();

	int compareSaveOrder(Saveable other);

	boolean save();

	void markDirty();

	boolean needsSave();

	void markSaved();
}
