// Stand-in of CraftBukkit's CraftPlayer: the Bukkit face of a server player.
package org.bukkit.craftbukkit.v1_19_R3.entity;

import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.entity.Entity;
import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class CraftPlayer implements Player {
    private final EntityPlayer handle;
    /** The real vehicle that the player rides, or null. */
    public Entity vehicle;
    public CraftPlayer(EntityPlayer handle) { this.handle = handle; }
    public EntityPlayer getHandle() { return handle; }
    @Override public int getEntityId() { return handle.getId(); }
    @Override public World getWorld() { return handle.world.getWorld(); }
    /**
     * This only clears the field, unlike CraftBukkit, which dismounts the player.
     */
    @Override public boolean leaveVehicle() { var was = vehicle != null; vehicle = null; return was; }
    @Override public boolean isOnline() { return Bukkit.getOnlinePlayers().contains(this); }
    @Override public boolean isInsideVehicle() { return vehicle != null; }
}
