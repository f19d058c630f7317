// Stand-in for SuperiorSkyblock2's IslandPrivilege (named island permissions).
package com.bgsoftware.superiorskyblock.api.island;

import java.util.HashMap;
import java.util.Map;

public class IslandPrivilege {
    private static final Map<String, IslandPrivilege> PRIVILEGES = new HashMap<>();

    static {
        // Only these three privileges exist in this stub, whereas SuperiorSkyblock2 registers many
        // more.
        for (String name : new String[]{"BREAK", "BUILD", "INTERACT"}) PRIVILEGES.put(name, new IslandPrivilege(name));
    }

    private final String name;

    private IslandPrivilege(String name) {
        this.name = name;
    }

    /** Null for an unknown name. */
    public static IslandPrivilege getByName(String name) {
        return PRIVILEGES.get(name.toUpperCase());
    }

    public String getName() {
        return name;
    }
}
