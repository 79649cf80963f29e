// Stand-in of the server's entity: an id, a type, a world, a place, invisibility and the NBT it loaded.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagDouble;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.server.level.WorldServer;

public class Entity {
    private static final AtomicInteger ids = new AtomicInteger();
    private final int id = ids.incrementAndGet();
    private final UUID uuid = UUID.randomUUID();
    private NBTTagCompound loaded = new NBTTagCompound();
    public final EntityTypes<?> type;
    public final WorldServer world;
    public double x, y, z;
    public float yaw, pitch;
    public boolean invisible;
    public Entity(EntityTypes<?> type, WorldServer world) { this.type = type; this.world = world; }
    public int getId() { return id; }

    /** Loads NBT. */
    public void g(NBTTagCompound nbt) { loaded = nbt.h(); }
    /** Saves into the NBT: what was loaded, then "UUID" and "Pos". */
    public NBTTagCompound f(NBTTagCompound nbt) {
        loaded.getAllKeys().forEach(key -> nbt.put(key, loaded.get(key).copy()));
        // A string here; the server writes UUID as an int array.
        nbt.put("UUID", new NBTTagString(uuid.toString()));
        var pos = new NBTTagList();
        for (double value : new double[] { x, y, z }) pos.add(new NBTTagDouble(value));
        nbt.put("Pos", pos);
        return nbt;
    }
    /** Moves it. */
    public void b(double x, double y, double z, float yaw, float pitch) {
        p(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }
    /** Sets its position. */
    public void p(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    /** Sets it invisible. */
    public void j(boolean invisible) { this.invisible = invisible; }
    /** Its scoreboard name. */
    public String cu() { return uuid.toString(); }
}
