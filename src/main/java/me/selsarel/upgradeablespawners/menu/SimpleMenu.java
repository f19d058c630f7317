/*
 * Base for single-page menus: subclasses can reach only the two-argument constructor, so the
 * viewing player is also the target and the Back item is added.
 */
package me.selsarel.upgradeablespawners.menu;

import me.selsarel.upgradeablespawners.core.player.PlayerSession;

import org.jetbrains.annotations.NotNull;

/**
 * For constructors {@link Menu}.
 */
public abstract class SimpleMenu extends Menu {

    public SimpleMenu(@NotNull String id, @NotNull PlayerSession playerData) {
        super(id, playerData);
    }

    private SimpleMenu(@NotNull String id, @NotNull PlayerSession playerData, @NotNull PlayerSession targetData) {
        super(id, playerData, targetData);
    }

    private SimpleMenu(@NotNull String id, @NotNull PlayerSession playerData, @NotNull PlayerSession targetData, boolean setBackItem) {
        super(id, playerData, targetData, setBackItem);
    }

    /**
     * Declared final so subclasses put their content in setupContent rather than replacing default
     * item setup.
     */
    @Override
    protected final void addDefaultItems() {
        super.addDefaultItems();
    }
}
