// Stand-in of the server's world: the entities added to it, by id.
package net.minecraft.server.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import org.bukkit.craftbukkit.v1_19_R3.CraftWorld;

public class WorldServer {
    private final Map<Integer, Entity> entities = new ConcurrentHashMap<>();
    private final CraftWorld world = new CraftWorld(this);
    public WorldServer() { MinecraftServer.getServer().F().add(this); }
    public CraftWorld getWorld() { return world; }
    public void add(Entity entity) { entities.put(entity.getId(), entity); }
    /** The entity by id, or null. */
    public Entity a(int id) { return entities.get(id); }
}
