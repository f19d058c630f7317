/*
 * Named registry of objects waiting to be saved, held in a synchronized set.
 */
package me.selsarel.upgradeablespawners.core.saving;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import me.selsarel.upgradeablespawners.core.persistence.PersistentObject;

public abstract class SaveableRegistry {

    /**
     * Single calls lock the set, but code iterating the set returned by getSaveables must
     * synchronize on it by hand.
     */
    private final Set<PersistentObject> saveables = Collections.synchronizedSet(new HashSet<>());

    public abstract String getName();

    public final boolean hasSaveables() {
        return !saveables.isEmpty();
    }

    /**
     * Removal goes by equals, and an absent object is ignored.
     */
    public final void removeSaveable(Saveable saveable) {
        saveables.remove(saveable);
    }

    public final Collection<PersistentObject> getSaveables() {
        return saveables;
    }

    // The set's element type differs from Saveable, so the add goes through a raw set.
    public final void addSaveable(Saveable saveable) {
        ((Set) saveables).add(saveable);
    }
}
