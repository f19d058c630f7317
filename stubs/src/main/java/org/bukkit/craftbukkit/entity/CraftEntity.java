// Stand-in of the host server's entity implementation (org.bukkit.craftbukkit.entity.CraftEntity): state of one entity in a CraftWorld.
package org.bukkit.craftbukkit.entity;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.persistence.CraftPersistentDataContainer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Keeps an entity as plain fields; teleporting across worlds or removing it only updates the
 * worlds' entity tracking.
 */
public class CraftEntity implements Entity {
    private final net.minecraft.world.entity.Entity handle = new net.minecraft.world.entity.Entity(this);
    protected UUID uuid = UUID.randomUUID();
    private final CraftPersistentDataContainer pdc = new CraftPersistentDataContainer();
    protected EntityType type;
    protected Location location;
    protected boolean dead;
    private String customName;
    private boolean customNameVisible, gravity = true, invulnerable;

    /** A new entity of the type at the location, not yet added to its world (CraftWorld.addEntity does that). */
    public static CraftEntity create(EntityType type, Location location) {
        CraftEntity entity;
        Class<? extends Entity> api = type.getEntityClass();
        if (api == org.bukkit.entity.ArmorStand.class) {
            entity = new CraftArmorStand();
        } else if (Mob.class.isAssignableFrom(api)) {
            entity = CraftMob.of(api);
        } else {
            // Any other type throws here, whereas the server can spawn most entity types.
            throw new IllegalArgumentException("Cannot create an entity of type " + type);
        }
        entity.type = type;
        entity.location = location.clone();
        return entity;
    }

    public net.minecraft.world.entity.Entity getHandle() { return handle; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public EntityType getType() { return type; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }

    @Override
    public boolean teleport(Location location) {
        return teleport(location, PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    @Override
    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
        if (dead) return false;
        World from = getWorld();
        this.location = location.clone();
        if (from != location.getWorld() && !(this instanceof CraftPlayer)) {
            ((CraftWorld) from).removeEntity(this);
            ((CraftWorld) location.getWorld()).track(this);
        }
        return true;
    }

    @Override
    public CompletableFuture<Boolean> teleportAsync(Location location, PlayerTeleportEvent.TeleportCause cause) {
        // Completes at once with a plain teleport's result, without the chunk loading the server
        // does first.
        return CompletableFuture.completedFuture(teleport(location, cause));
    }

    @Override
    public void remove() {
        dead = true;
        ((CraftWorld) getWorld()).removeEntity(this);
    }

    @Override public boolean isDead() { return dead; }
    @Override public boolean isValid() { return !dead && ((CraftWorld) getWorld()).getEntities().contains(this); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }
    @Override public String getCustomName() { return customName; }
    @Override public void setCustomName(String name) { this.customName = name; }
    @Override public boolean isCustomNameVisible() { return customNameVisible; }
    @Override public void setCustomNameVisible(boolean flag) { this.customNameVisible = flag; }
    @Override public boolean hasGravity() { return gravity; }
    @Override public void setGravity(boolean gravity) { this.gravity = gravity; }
    @Override public boolean isInvulnerable() { return invulnerable; }
    @Override public void setInvulnerable(boolean flag) { this.invulnerable = flag; }

    // Entities are command senders without permissions that ignore messages.
    @Override public void sendMessage(String message) { }
    @Override public String getName() { return customName != null ? customName : type.getName(); }
    /**
     * Refuses every permission, even one whose default is true, which the server grants to
     * entities that are not op.
     */
    @Override public boolean hasPermission(String name) { return isOp(); }
    @Override public boolean isOp() { return false; }
    @Override public Set<PermissionAttachmentInfo> getEffectivePermissions() { return Collections.emptySet(); }
    @Override public CommandSender.Spigot spigot() { return new CommandSender.Spigot(); }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + type + ",name=" + customName + ",x=" + location.getX() + ",y=" + location.getY() + ",z=" + location.getZ() + (dead ? ",dead" : "") + "}";
    }
}
