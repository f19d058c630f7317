// Stand-in of the Bukkit API: org.bukkit.command.SimpleCommandMap (the server's command table and dispatch).
package org.bukkit.command;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class SimpleCommandMap implements CommandMap {
    protected final Map<String, Command> knownCommands = new LinkedHashMap<>();

    /** Enters "prefix:name" and "name" (taking the label over), and each alias unless already taken. */
    @Override
    public synchronized boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim() + ":";
        String label = command.getName().toLowerCase(Locale.ROOT).trim();
        knownCommands.put(prefix + label, command);
        knownCommands.put(label, command);
        for (String alias : command.getAliases()) {
            knownCommands.put(prefix + alias.toLowerCase(Locale.ROOT), command);
            knownCommands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
        }
        command.register(this);
        return true;
    }

    @Override
    public synchronized Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Runs "label args..." (a leading '/' is allowed); false if no command has that label. */
    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" ");
        String label = parts[0].startsWith("/") ? parts[0].substring(1) : parts[0];
        Command command = getCommand(label);
        if (command == null) return false;
        command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }
}
