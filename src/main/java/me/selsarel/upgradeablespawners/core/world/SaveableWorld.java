package me.selsarel.upgradeablespawners.core.world;

/**
 * Something holding objects that wait to be saved.
 */
public interface SaveableWorld {

    boolean hasSaveables();
}
