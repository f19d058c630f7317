// Stand-in for Towny's TownBlock: one claimed chunk of a town.
package com.palmergames.bukkit.towny.object;

import com.palmergames.bukkit.towny.exceptions.NotRegisteredException;

public class TownBlock {
    private final Town town;

    public TownBlock(Town town) {
        this.town = town;
    }

    public Town getTown() throws NotRegisteredException {
        if (town == null) throw new NotRegisteredException("This town block has no town");
        return town;
    }
}
