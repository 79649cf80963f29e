// Stand-in of the server's destroy packet.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record PacketPlayOutEntityDestroy(int... ids) implements Packet<Object> {}
