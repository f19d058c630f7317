// Stand-in for WorldGuard's RegionContainer: one RegionManager per loaded server world.
package com.sk89q.worldguard.protection.regions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sk89q.worldguard.protection.managers.RegionManager;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class RegionContainer {
    private final Map<String, RegionManager> managers = new HashMap<>();

    public RegionManager get(String worldName) {
        // Never null, even for a name of no world; WorldGuard's get can return null.
        return managers.computeIfAbsent(worldName, RegionManager::new);
    }

    public List<RegionManager> getLoaded() {
        List<RegionManager> loaded = new ArrayList<>();
        for (World world : Bukkit.getWorlds()) {
            loaded.add(get(world.getName()));
        }
        return loaded;
    }

    public RegionQuery createQuery() {
        return new RegionQuery(this);
    }
}
