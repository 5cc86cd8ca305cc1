/*
 * Keeps world, coordinates, yaw and pitch, with add changing this location in place.
 */
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;

/** Stand-in for the Paper API: a position in a world; equal by world and coordinates. */
public class Location implements Cloneable {

    private World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0f, 0f); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public void setX(double x) { this.x = x; }
    public void setY(double y) { this.y = y; }
    public void setZ(double z) { this.z = z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    public Block getBlock() { return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ()); }

    public Chunk getChunk() { return new Chunk(world, getBlockX() >> 4, getBlockZ() >> 4); }

    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }

    public double distanceSquared(Location o) {
        if (o.world != world) throw new IllegalArgumentException("Cannot measure distance between worlds");
        return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
    }

    @Override public Location clone() { return new Location(world, x, y, z, yaw, pitch); }

    /**
     * Ignores yaw and pitch here, unlike Bukkit's Location, which compares them as well.
     */
    @Override public boolean equals(Object o) {
        return o instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z;
    }

    @Override public int hashCode() { return Objects.hash(world == null ? null : world.getName(), x, y, z); }

    @Override public String toString() {
        return "Location{" + (world == null ? null : world.getName()) + "," + x + "," + y + "," + z + "}";
    }
}
