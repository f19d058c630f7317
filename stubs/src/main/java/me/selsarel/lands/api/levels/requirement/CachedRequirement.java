// Stand-in for the Lands API's CachedRequirement: a land's value is retrieved once, then kept in the land's cache.
package me.selsarel.lands.api.levels.requirement;

import java.util.List;

import me.selsarel.lands.api.MemberHolder;
import me.selsarel.lands.api.land.Land;

import org.bukkit.plugin.Plugin;

public abstract class CachedRequirement extends Requirement {
    public CachedRequirement(Plugin plugin, String name, String title, List<String> description, float required, String requiredDisplay) {
        super(plugin, name, title, description, required, requiredDisplay);
    }

    public abstract float retrieveValue(MemberHolder holder);

    @Override
    public float getValue(MemberHolder holder) {
        return holder instanceof Land land ? land.getCachedRequirement(name) : retrieveValue(holder);
    }
}
