package me.selsarel.upgradeablespawners.menu;

/**
 * Represents the current state of a Menu.
 */
public enum MenuState {
    /**
     * Stored through setGuiState. isOpening tests for OPENING.
     */
    OPENING, OPEN, VISITOR, CLOSED
}
