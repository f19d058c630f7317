package me.selsarel.upgradeablespawners.util;

import java.io.IOException;

/**
 * Reads the plugin's resource pages (the update check).
 */
public final class SpigotResource {
    private SpigotResource() {
    }

    public static String readUrl(String url) throws IOException {
        return IoUtils.readUrl(url);
    }
}
