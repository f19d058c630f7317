// Stand-in for the Lands API's LevelsHandler (levels with their configuration sections).
package me.selsarel.lands.api.levels;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public interface LevelsHandler {
    Map<? extends Level, ConfigurationSection> getLandSection();

    Map<? extends Level, ConfigurationSection> getNationSection();
}
