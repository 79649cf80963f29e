// Stand-in of the Bukkit API's Location, as far as the plug-in calls it.
package org.bukkit;

import org.bukkit.util.Vector;

public class Location {
    private final World world;
    /**
     * Final here, unlike Bukkit's Location, whose coordinates have setters.
     */
    private final double x, y, z;
    private final float yaw, pitch;
    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }
    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public Vector toVector() { return new Vector(x, y, z); }
}
