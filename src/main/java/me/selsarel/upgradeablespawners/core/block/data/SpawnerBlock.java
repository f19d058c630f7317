package me.selsarel.upgradeablespawners.core.block.data;

import me.selsarel.upgradeablespawners.core.api.model.Coordinate;

import org.bukkit.World;

/**
 * The block a stored spawner id stands on.
 */
public final class SpawnerBlock extends Coordinate {

    public SpawnerBlock(World world, int x, int y, int z) {
        super(world, x, y, z);
    }
}
