// Stand-in of the server's marker entity, which is never sent to clients.
package net.minecraft.world.entity;

import net.minecraft.server.level.WorldServer;

public class Marker extends Entity {
    public Marker(EntityTypes<?> type, WorldServer world) { super(type, world); }
}
