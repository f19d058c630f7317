// Stand-in for UltraRegions' ManagedWorlds: one ManagedWorld per server world.
package me.TechsCode.UltraRegions.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.bukkit.World;

public class ManagedWorlds {
    private final Map<String, ManagedWorld> worlds = new HashMap<>();

    public ManagedWorld get(String name) {
        return worlds.computeIfAbsent(name, ManagedWorld::new);
    }

    public Optional<ManagedWorld> find(World world) {
        return world == null ? Optional.empty() : Optional.of(get(world.getName()));
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        worlds.values().forEach(world -> out.append(world.name).append(": ").append(world.regions).append('\n'));
        return out.toString().trim();
    }
}
