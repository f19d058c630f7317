/*
 * Unchecked exception type built from a message string passed to RuntimeException.
 */
package me.selsarel.upgradeablespawners.core.api.exception;

public final class ValidationException extends RuntimeException {

    private ValidationException(String errorMessage) {
        super(errorMessage);
    }
}
