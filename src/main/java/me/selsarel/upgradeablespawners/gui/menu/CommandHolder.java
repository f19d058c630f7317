/*
 * Player predicate that also stores a command string for subclasses.
 */
package me.selsarel.upgradeablespawners.gui.menu;

public abstract class CommandHolder implements PlayerPredicate {

    public final String command;

    public CommandHolder(String cmd) {
        this.command = cmd;
    }
}
