// Stand-in for the Lands API's Requirement (a level requirement another plug-in adds; it reports a value and its display).
package me.selsarel.lands.api.levels.requirement;

import java.util.List;

import me.selsarel.lands.api.MemberHolder;

import org.bukkit.plugin.Plugin;

public abstract class Requirement {
    protected final Plugin plugin;
    protected final String name, title, requiredDisplay;
    protected final List<String> description;
    protected final float required;

    public Requirement(Plugin plugin, String name, String title, List<String> description, float required, String requiredDisplay) {
        this.plugin = plugin;
        this.name = name;
        this.title = title;
        this.description = description;
        this.required = required;
        this.requiredDisplay = requiredDisplay;
    }

    public String getName() {
        return name;
    }

    public abstract float getValue(MemberHolder holder);

    public abstract String getProgressDisplay(MemberHolder holder);

    public boolean matches(MemberHolder holder) {
        return getValue(holder) >= required;
    }

    @Override
    public String toString() {
        return title + " (" + name + ", needs " + requiredDisplay + ")";
    }
}
