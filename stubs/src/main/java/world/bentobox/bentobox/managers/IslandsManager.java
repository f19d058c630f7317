// Stand-in for BentoBox's IslandsManager: the islands, looked up by location.
package world.bentobox.bentobox.managers;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bukkit.Location;

import world.bentobox.bentobox.database.objects.Island;

public class IslandsManager {
    public final List<Island> islands = new ArrayList<>();

    public Optional<Island> getIslandAt(Location location) {
        return islands.stream().filter(island -> island.onIsland(location)).findFirst();
    }
}
