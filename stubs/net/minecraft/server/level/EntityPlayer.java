// Stand-in of the server's player: joins its world and the online players when made.
package net.minecraft.server.level;

import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.Entity;
import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;

public class EntityPlayer extends Entity {
    /** Its connection. */
    public final PlayerConnection b = new PlayerConnection(this);
    private final CraftPlayer bukkit = new CraftPlayer(this);
    public EntityPlayer(WorldServer world) {
        super(null, world);
        world.add(this);
        Bukkit.getOnlinePlayers().add(bukkit);
    }
    public CraftPlayer getBukkitEntity() { return bukkit; }
}
