// Stand-in of the host server's internal entity (net.minecraft.world.entity.Entity); the Bukkit view holds the state.
package net.minecraft.world.entity;

import org.bukkit.craftbukkit.entity.CraftEntity;

public class Entity {
    private final CraftEntity bukkitEntity;

    public Entity(CraftEntity bukkitEntity) {
        this.bukkitEntity = bukkitEntity;
    }

    public CraftEntity getBukkitEntity() {
        return bukkitEntity;
    }
}
