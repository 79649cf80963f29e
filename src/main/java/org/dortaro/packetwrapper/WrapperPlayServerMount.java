/*
 * Holds a vehicle id and its passenger ids and sends them as one mount packet to each player
 * handed to sendPacket; without setPassengerIds the packet carries no passengers.
 */
package org.dortaro.packetwrapper;

import net.minecraft.network.protocol.game.PacketPlayOutMount;
import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class WrapperPlayServerMount {
    private int entityID;
    private int[] passengerIds = new int[0];
    public void setEntityID(int entityID) { this.entityID = entityID; }
    public void setPassengerIds(int[] passengerIds) { this.passengerIds = passengerIds; }
    public void sendPacket(Player player) { ((CraftPlayer) player).getHandle().b.a(new PacketPlayOutMount(entityID, passengerIds)); }
}
