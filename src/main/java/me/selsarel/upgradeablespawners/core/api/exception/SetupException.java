/*
 * Unchecked exception type carrying only the message given at construction.
 */
package me.selsarel.upgradeablespawners.core.api.exception;

public final class SetupException extends RuntimeException {

    private SetupException(String errorMessage) {
        super(errorMessage);
    }
}
