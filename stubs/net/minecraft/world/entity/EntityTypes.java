// Stand-in of the server's entity types: the marker and the armor stand, by id.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.server.level.WorldServer;

public class EntityTypes<T extends Entity> {
    private static final Map<String, EntityTypes<?>> types = new HashMap<>();
    /** The marker. */
    public static final EntityTypes<Marker> am = new EntityTypes<>("marker", Marker::new);
    static { new EntityTypes<>("armor_stand", Entity::new); }

    private final BiFunction<EntityTypes<T>, WorldServer, T> factory;
    private EntityTypes(String id, BiFunction<EntityTypes<T>, WorldServer, T> factory) {
        this.factory = factory;
        types.put(id, this);
    }
    /** The type by id, with or without "minecraft:". */
    public static Optional<EntityTypes<?>> a(String id) { return Optional.ofNullable(types.get(id.replace("minecraft:", ""))); }
    /** A new entity of this type in that world. */
    public T a(WorldServer world) { return factory.apply(this, world); }
}
