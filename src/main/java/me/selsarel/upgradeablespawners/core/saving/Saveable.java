package me.selsarel.upgradeablespawners.core.saving;

/**
 * An object whose data can be saved.
 * Instances are registered in {@link SaveableRegistry}.
 */
public interface Saveable {

    void save();

    boolean needsSave();
}
