// Stand-in of the server's spawn packet.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;

public record PacketPlayOutSpawnEntity(int id, EntityTypes<?> type, double x, double y, double z) implements Packet<Object> {
    /**
     * Drops the UUID, angles and velocity that the server's packet carries.
     */
    public PacketPlayOutSpawnEntity(Entity entity) { this(entity.getId(), entity.type, entity.x, entity.y, entity.z); }
}
