// Stand-in for Towny's Town: a mayor and residents.
package com.palmergames.bukkit.towny.object;

import java.util.UUID;

import standin.Area;

public class Town {
    private final String name;
    private final Area area;

    public Town(String name, Area area) {
        this.name = name;
        this.area = area;
    }

    public String getName() {
        return name;
    }

    public boolean hasResident(UUID id) {
        return id != null && area.trusts(id);
    }

    public boolean hasResident(String name) {
        return name != null && hasResident(Area.id(name));
    }

    @Override
    public String toString() {
        return name + " " + area;
    }
}
