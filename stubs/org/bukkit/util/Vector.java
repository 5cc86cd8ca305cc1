package org.bukkit.util;

/** Stand-in for the Paper API: a velocity. */
public class Vector {

    private final double x, y, z;

    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
}
