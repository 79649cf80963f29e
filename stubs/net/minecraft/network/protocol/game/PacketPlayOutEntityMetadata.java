// Stand-in of the server's entity metadata packet: only the invisible flag.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record PacketPlayOutEntityMetadata(int id, boolean invisible) implements Packet<Object> {
    public PacketPlayOutEntityMetadata(Entity entity) { this(entity.getId(), entity.invisible); }
}
