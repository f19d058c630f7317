// Stand-in of the Bukkit API: org.bukkit.World (implemented by org.bukkit.craftbukkit.CraftWorld).
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();
    UUID getUID();
    Location getSpawnLocation();
    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    Chunk getChunkAt(int x, int z);
    CompletableFuture<Chunk> getChunkAtAsync(int x, int z, boolean gen);
    void getChunkAtAsync(int x, int z, boolean gen, Consumer<Chunk> cb);
    boolean isChunkLoaded(int x, int z);
    boolean isChunkGenerated(int x, int z);
    void loadChunk(int x, int z);
    boolean unloadChunk(int x, int z);
    List<Entity> getEntities();
    List<Player> getPlayers();
    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);
    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z, Predicate<Entity> filter);
    Entity spawnEntity(Location location, EntityType type);
    <T extends Entity> T spawn(Location location, Class<T> clazz);
    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<T> function);
    Item dropItem(Location location, ItemStack item);
    void playSound(Location location, Sound sound, float volume, float pitch);
}
