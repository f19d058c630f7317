/*
 * Unchecked exception with a public constructor that takes a detail message.
 */
package me.selsarel.upgradeablespawners.core.api.exception;

public final class StateException extends RuntimeException {

    public StateException(String errorMessage) {
        super(errorMessage);
    }
}
