// Stand-in for the EpicSpawners plug-in. Console: spawner <owner> <world> <x> <y> <z> <ENTITY_TYPE>[,<ENTITY_TYPE>...] | list
package com.songoda.epicspawners;

import java.util.ArrayList;
import java.util.List;

import com.songoda.epicspawners.spawners.spawner.Spawner;
import com.songoda.epicspawners.spawners.spawner.SpawnerStack;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.craftbukkit.StandIn;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Area;

public class EpicSpawnersStandIn extends JavaPlugin implements StandIn {
    @Override
    public void onEnable() {
        EpicSpawners.setInstance(new EpicSpawners());
    }

    @Override
    public void onDisable() {
        EpicSpawners.setInstance(null);
    }

    /** Places a spawner block of the first type and records it as placed by the owner. */
    @Override
    public String control(String[] args) {
        if (EpicSpawners.getInstance() == null) return "EpicSpawners is not enabled";
        if (args.length == 7 && args[0].equals("spawner")) {
            OfflinePlayer owner = Bukkit.getOfflinePlayer(Area.id(args[1]));
            World world = Bukkit.getWorld(args[2]);
            if (world == null) return "no world " + args[2];
            Location location = new Location(world, Integer.parseInt(args[3]), Integer.parseInt(args[4]), Integer.parseInt(args[5]));
            List<EntityType> entities = new ArrayList<>();
            for (String type : args[6].split(",")) entities.add(EntityType.valueOf(type.toUpperCase()));
            Block block = location.getBlock();
            block.setType(Material.SPAWNER);
            CreatureSpawner state = (CreatureSpawner) block.getState();
            state.setSpawnedType(entities.get(0));
            state.update();
            SpawnerStack stack = () -> () -> entities;
            Spawner spawner = new Spawner() {
                @Override
                public Location getLocation() {
                    return location;
                }

                @Override
                public World getWorld() {
                    return location.getWorld();
                }

                @Override
                public OfflinePlayer getPlacedBy() {
                    return owner;
                }

                @Override
                public SpawnerStack getFirstStack() {
                    return stack;
                }

                @Override
                public String toString() {
                    return entities + " at " + world.getName() + " " + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ() + " placed by " + owner.getName();
                }
            };
            EpicSpawners.getInstance().spawners.add(spawner);
            return "spawner " + spawner;
        }
        if (args.length == 1 && args[0].equals("list")) return String.valueOf(EpicSpawners.getInstance().spawners);
        return "usage: spawner <owner> <world> <x> <y> <z> <ENTITY_TYPE>[,<ENTITY_TYPE>...] | list";
    }
}
