/*
 * Reads a URL's body as UTF-8 text through IoHelper, and URL-encodes the values of fields read by
 * reflection.
 */
package me.selsarel.upgradeablespawners.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class IoUtils {
    private IoUtils() {
    }

    /**
     * The whole body of the URL as text.
     */
    public static String readUrl(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        // Five-second limits on connecting and on each read, so an unresponsive host fails with an
        // IOException rather than hanging.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            // Lines are rejoined with \n, so CRLF bodies come back with LF and a final line break
            // is dropped.
            return String.join("\n", IoHelper.readLines(reader));
        }
    }

    /**
     * The value of a public static field, URL-encoded.
     */
    public static String urlEncodeField(Field field) throws IllegalAccessException {
        // get(null) reads only static fields; a null value is encoded as the text "null".
        return URLEncoder.encode(String.valueOf(field.get(null)), StandardCharsets.UTF_8);
    }
}
