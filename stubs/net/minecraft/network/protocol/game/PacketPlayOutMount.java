// Stand-in of the server's mount packet.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record PacketPlayOutMount(int vehicle, int[] passengers) implements Packet<Object> {}
