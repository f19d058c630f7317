/*
 * Collects every line from the reader until readLine returns null, without line terminators. The
 * reader is not closed here, so the caller owns it.
 */
package me.selsarel.upgradeablespawners.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class IoHelper {
    private IoHelper() {
    }

    public static List<String> readLines(BufferedReader reader) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line; (line = reader.readLine()) != null; ) {
            lines.add(line);
        }
        return lines;
    }
}
