// Stand-in for the Lands API's RoleFlag (an action a land role may be allowed).
package me.selsarel.lands.api.flags.types;

public class RoleFlag {
    private final String name;

    public RoleFlag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
