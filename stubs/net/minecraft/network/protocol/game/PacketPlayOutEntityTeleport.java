// Stand-in of the server's teleport packet.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record PacketPlayOutEntityTeleport(int id, double x, double y, double z, float yaw, float pitch) implements Packet<Object> {
    /**
     * Keeps float angles; the server's packet sends them as bytes.
     */
    public PacketPlayOutEntityTeleport(Entity entity) { this(entity.getId(), entity.x, entity.y, entity.z, entity.yaw, entity.pitch); }
}
