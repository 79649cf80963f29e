// Stand-in of the server's player connection: it records every packet sent to the player.
package net.minecraft.server.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.EntityPlayer;
import org.bukkit.event.player.PlayerTeleportEvent;

public class PlayerConnection {
    public final List<Packet<?>> sent = new CopyOnWriteArrayList<>();
    private final EntityPlayer player;
    public PlayerConnection(EntityPlayer player) { this.player = player; }
    /** Sends the packet. */
    public void a(Packet<?> packet) { sent.add(packet); }
    /**
     * Unlike CraftBukkit, this fires no teleport event and records no packet.
     */
    public void teleport(double x, double y, double z, float yaw, float pitch, PlayerTeleportEvent.TeleportCause cause) { player.b(x, y, z, yaw, pitch); }
}
