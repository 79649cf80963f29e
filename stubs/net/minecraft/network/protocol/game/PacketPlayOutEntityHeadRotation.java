// Stand-in of the server's head rotation packet.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record PacketPlayOutEntityHeadRotation(int id, byte yaw) implements Packet<Object> {
    public PacketPlayOutEntityHeadRotation(Entity entity, byte yaw) { this(entity.getId(), yaw); }
}
