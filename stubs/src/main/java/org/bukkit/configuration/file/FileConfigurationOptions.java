// Stand-in of the Bukkit API: org.bukkit.configuration.file.FileConfigurationOptions.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
    private String header;

    public String header() {
        return header;
    }

    /** Text written as '#' comment lines at the top of the saved file. */
    public FileConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }
}
