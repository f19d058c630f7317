/*
 * Holds a private static default version string of "-1".
 */
package me.selsarel.upgradeablespawners.util.version;

public final class VersionDefaults {
    private static String defaultVersion = "-1";

}
