// Stand-in of the Bukkit API's Player, as far as the plug-in calls it.
package org.bukkit.entity;

import org.bukkit.World;

public interface Player {
    int getEntityId();
    World getWorld();
    boolean leaveVehicle();
    boolean isOnline();
    boolean isInsideVehicle();
}
