// Stand-in for the Lands API's Level (a land or nation level and its requirements).
package me.selsarel.lands.api.levels;

import me.selsarel.lands.api.levels.requirement.Requirement;

public interface Level {
    /** Replaces a requirement of the same name. */
    void addRequirement(Requirement requirement);
}
