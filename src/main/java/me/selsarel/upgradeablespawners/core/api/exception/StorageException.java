/*
 * Unchecked exception type whose sole content is a detail message string.
 */
package me.selsarel.upgradeablespawners.core.api.exception;

public final class StorageException extends RuntimeException {

    private StorageException(String errorMessage) {
        super(errorMessage);
    }
}
