/*
 * Unchecked exception type that stores a single detail message and nothing else.
 */
package me.selsarel.upgradeablespawners.core.api.exception;

public final class ParseException extends RuntimeException {

    private ParseException(String errorMessage) {
        super(errorMessage);
    }
}
