// Stand-in of CraftBukkit's CraftWorld: the Bukkit face of a server world.
package org.bukkit.craftbukkit.v1_19_R3;

import net.minecraft.server.level.WorldServer;
import org.bukkit.World;

public class CraftWorld implements World {
    private final WorldServer handle;
    public CraftWorld(WorldServer handle) { this.handle = handle; }
    public WorldServer getHandle() { return handle; }
}
