package org.dortaro.display.transform;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/** The place of a child against its parent. */
public record LocalLocation(Vector offset, float yaw, float pitch) {
    public static final LocalLocation ZERO = new LocalLocation(new Vector(0, 0, 0), 0, 0);

    /** The parent's location moved by this: the offset turned by the parent's yaw (local +Z is where it faces), yaw and pitch added. */
    public Location of(Location parent) {
        // For example, parent yaw 90 gives cos 0 and sin 1, so offset (0,0,1) lands at x-1, z+0.
        // Summed yaw and pitch are not wrapped.
        double rad = Math.toRadians(parent.getYaw()), cos = Math.cos(rad), sin = Math.sin(rad);
        return new Location(parent.getWorld(),
                parent.getX() + offset.getX() * cos - offset.getZ() * sin,
                parent.getY() + offset.getY(),
                parent.getZ() + offset.getX() * sin + offset.getZ() * cos,
                parent.getYaw() + yaw, parent.getPitch() + pitch);
    }
}
