// Stand-in of the server's network packet.
package net.minecraft.network.protocol;

public interface Packet<T> {}
