// Stand-in for IridiumSkyblock's Permission (an island permission, by key).
package com.iridium.iridiumskyblock;

public class Permission {
    private final String key;

    public Permission(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
