// Stand-in for WorldGuard 7's WorldGuard singleton (platform: sessions and region container; flag registry).
package com.sk89q.worldguard;

import java.util.LinkedHashMap;
import java.util.Map;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.session.SessionManager;

public final class WorldGuard {
    private static final WorldGuard INSTANCE = new WorldGuard();
    private final RegionContainer container = new RegionContainer();
    private final Map<String, Flag<?>> flags = new LinkedHashMap<>();
    private final FlagRegistry registry = new FlagRegistry() {
        @Override
        public void register(Flag<?> flag) {
            if (flags.putIfAbsent(flag.getName().toLowerCase(), flag) != null) {
                throw new IllegalStateException("A flag named " + flag.getName() + " already exists");
            }
        }

        @Override
        public Flag<?> get(String name) {
            return flags.get(name.toLowerCase());
        }
    };
    // Bypass as in WorldGuard: the permission worldguard.region.bypass.<world>.
    private final SessionManager sessions = (player, world) -> world != null && player.hasPermission("worldguard.region.bypass." + world.getName());
    private final WorldGuardPlatform platform = new WorldGuardPlatform() {
        @Override
        public SessionManager getSessionManager() {
            return sessions;
        }

        @Override
        public RegionContainer getRegionContainer() {
            return container;
        }
    };

    private WorldGuard() {
        // Only these three flags are registered, so get gives null for any other name, while
        // WorldGuard registers all of its built-in flags at start-up.
        registry.register(Flags.BLOCK_BREAK);
        registry.register(Flags.BLOCK_PLACE);
        registry.register(Flags.INTERACT);
    }

    public static WorldGuard getInstance() {
        return INSTANCE;
    }

    public WorldGuardPlatform getPlatform() {
        return platform;
    }

    public FlagRegistry getFlagRegistry() {
        return registry;
    }
}
