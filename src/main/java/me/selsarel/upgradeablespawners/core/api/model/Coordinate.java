/*
 * Holds a block position as a world plus integer x, y and z, and turns it into a Bukkit Location,
 * into chunk indices, and into or out of a Gson JsonObject keyed world, x, y and z. The world is
 * fixed at construction while the three axes are public and mutable. Equality needs the same world
 * and axes, while the hash reads only the axes, so two worlds' positions at the same x, y, z share
 * a hash but stay unequal.
 */
package me.selsarel.upgradeablespawners.core.api.model;

import com.google.gson.JsonObject;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Coordinate {

    public final World world;
    public int x;
    public int y;
    public int z;

    public Coordinate(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Nullable
    private static Coordinate fromJson(JsonObject obj) {
        final World world;
        // A world name that is not loaded yields null rather than a coordinate, and a missing key
        // makes obj.get return null, so getAsString fails.
        if ((world = Bukkit.getWorld(obj.get("world").getAsString())) == null) return null;
        return new Coordinate(world, obj.get("x").getAsInt(), obj.get("y").getAsInt(), obj.get("z").getAsInt());
    }

    private boolean matches(World world, int x, int y, int z) {
        return this.world.equals(world) && this.x == x && this.y == y && this.z == z;
    }

    @Override
    public final boolean equals(Object oo) {
        if (!(oo instanceof Coordinate)) return false;

        Coordinate o;
        return (o = (Coordinate) oo).world.equals(this.world)
                && o.x == this.x
                && o.z == this.z
                && o.y == this.y;
    }

    public final boolean isAt(int xx, int yy, int zz) {
        return this.x == xx && this.z == zz && this.y == yy;
    }

    public final int getChunkX() {
        // An arithmetic shift divides by 16 rounding down, so x = 17 gives chunk 1 and x = -1
        // gives chunk -1, not 0.
        return x >> 4;
    }

    public final int getChunkZ() {
        return z >> 4;
    }

    @NotNull
    public final Location getLocation() {
        return new Location(this.world, this.x, this.y, this.z);
    }

    @NotNull
    public final World getWorld() {
        return world;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final int getZ() {
        return this.z;
    }

    @Override
    public final int hashCode() {
        // For x = 1, y = 2, z = 3: (527 + 1) * 31 = 16368, plus 2 is 16370, times 31 is 507470,
        // plus 3 gives 507473; changing an axis while stored as a hash key leaves it in the wrong
        // bucket.
        return ((17 * 31 + this.x) * 31 + this.y) * 31 + this.z;
    }

    private boolean isWorldChunkLoaded() {
        return this.world.isChunkLoaded(this.x >> 4, this.z >> 4);
    }

    private void setPosition(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @NotNull
    private JsonObject toJson() {
        JsonObject obj;
        (obj = new JsonObject()).addProperty("world", this.world.getName());
        obj.addProperty("x", this.x);
        obj.addProperty("y", this.y);
        obj.addProperty("z", this.z);
        return obj;
    }

    public final Location toLocation() {
        return new Location(this.world, this.x, this.y, this.z);
    }

    @Override
    public final String toString() {
        return "Coordinate{" +
                "world=" + this.world +
                ",x=" + this.x +
                ",y=" + this.y +
                ",z=" + this.z +
                '}';
    }
}
