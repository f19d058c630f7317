// Stand-in of the Bukkit API: org.bukkit.plugin.PluginDescriptionFile (what a plug-in's plugin.yml declares).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final List<String> softDepend = new ArrayList<>();
    private final List<Permission> permissions = new ArrayList<>();

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    /** Reads plugin.yml: name, version, main, commands (each a map of aliases/permission/...), softdepend, permissions. */
    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> map = new Yaml().load(stream);
        // A missing name, version or main becomes the text "null" here, where Bukkit rejects the
        // file with InvalidDescriptionException.
        this.name = String.valueOf(map.get("name"));
        this.version = String.valueOf(map.get("version"));
        this.main = String.valueOf(map.get("main"));
        if (map.get("commands") instanceof Map<?, ?> cmds) {
            cmds.forEach((k, v) -> commands.put(String.valueOf(k), v instanceof Map<?, ?> m ? (Map<String, Object>) m : new LinkedHashMap<>()));
        }
        if (map.get("softdepend") instanceof List<?> list) list.forEach(s -> softDepend.add(String.valueOf(s)));
        // Each permission keeps only its default here; Bukkit also reads its description and
        // children.
        if (map.get("permissions") instanceof Map<?, ?> perms) perms.forEach((k, v) -> permissions.add(new Permission(String.valueOf(k), v instanceof Map<?, ?> m && m.get("default") != null ? String.valueOf(m.get("default")) : null)));
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }
}
