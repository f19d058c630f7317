package me.selsarel.upgradeablespawners.core.persistence;

/**
 * An object a SaveableRegistry holds until it is saved.
 */
public interface PersistentObject {
}
