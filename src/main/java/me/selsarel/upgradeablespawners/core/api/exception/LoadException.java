/*
 * Unchecked exception type holding just a detail message passed to RuntimeException.
 */
package me.selsarel.upgradeablespawners.core.api.exception;

public final class LoadException extends RuntimeException {

    private LoadException(String errorMessage) {
        super(errorMessage);
    }
}
