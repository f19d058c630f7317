// Stand-in for IridiumSkyblock's Island: an owner's area; its members include the owner.
package com.iridium.iridiumskyblock.database;

import java.util.ArrayList;
import java.util.List;

import standin.Area;

public class Island {
    private final Area area;

    public Island(Area area) {
        this.area = area;
    }

    public Area getArea() {
        return area;
    }

    public User getOwner() {
        return new User(area.owner);
    }

    public List<User> getMembers() {
        List<User> members = new ArrayList<>();
        members.add(getOwner());
        area.members.forEach(id -> members.add(new User(id)));
        return members;
    }

    @Override
    public String toString() {
        return area.toString();
    }
}
