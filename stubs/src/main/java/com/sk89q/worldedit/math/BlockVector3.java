// Stand-in for WorldEdit's BlockVector3 (immutable block position); members linked by the plug-in and plotsquared-core.
package com.sk89q.worldedit.math;

public final class BlockVector3 {
    private final int x, y, z;

    private BlockVector3(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockVector3 at(int x, int y, int z) {
        return new BlockVector3(x, y, z);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public int getBlockX() {
        return x;
    }

    public BlockVector3 add(int x, int y, int z) {
        return at(this.x + x, this.y + y, this.z + z);
    }

    public BlockVector3 withX(int x) {
        return at(x, y, z);
    }

    public BlockVector3 withY(int y) {
        return at(x, y, z);
    }

    public BlockVector3 withZ(int z) {
        return at(x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockVector3 v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return (x * 31 + y) * 31 + z;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
