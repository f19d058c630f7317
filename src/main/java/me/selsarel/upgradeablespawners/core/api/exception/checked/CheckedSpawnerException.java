/*
 * Checked exception type declaring no members beyond the implicit no-argument constructor.
 */
package me.selsarel.upgradeablespawners.core.api.exception.checked;

public final class CheckedSpawnerException extends Exception {
}
