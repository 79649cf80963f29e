/*
 * Manages one packet-only entity and the subtree of child displays hung on it. init creates
 * entities from the top down, show sends spawn and metadata and recurses, sendData resends
 * metadata through the tree, and hide and destroy send destroy packets and recurse. Viewers sit in
 * a concurrent set and children in a copy-on-write set, so both can be iterated while they change.
 */
package org.dortaro.display;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Marker;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.dortaro.system;

/**
 * A display of one packet-only entity, shown to players with its child displays. A root display extends it with
 * lastLocation(), where it stands, has models hung on it by Model.display(root), and starts with Displays.addDisplay(root).
 */
public abstract class ObjectDisplay<TValue, TEntity extends Entity> implements IObjectDisplay<TValue> {
    public TEntity entity;
    /**
     * Stays -1 when createEntity returns null, as for a root.
     */
    public int entityID = -1;
    /**
     * volatile, so isDestroyed on any thread sees the latest destroy().
     */
    private volatile boolean destroyed;
    private final Set<Player> showPlayers = ConcurrentHashMap.newKeySet();
    private final Set<ChildObjectDisplay<TValue, ?>> childs = new CopyOnWriteArraySet<>();

    protected static float normalRot(float rot) { return IObjectDisplay.normalRot(rot); }
    /** The entity of this display; a root has none. */
    protected TEntity createEntity(Location location) { return null; }
    protected void postInit() {}
    /** Makes the entities of the tree: this display's, its children's, then postInit. */
    void init() {
        entity = createEntity(lastLocation());
        if (entity != null) entityID = entity.getId();
        // Children run after this entity is set, so when a child's createEntity runs, the parent's
        // entity and entityID already exist.
        childs.forEach(ObjectDisplay::init);
        postInit();
    }
    @Override public void preInitDisplay(ChildObjectDisplay<TValue, ?> display) { childs.add(display); }

    public boolean isDestroyed() { return destroyed; }
    public Set<Player> getShowPlayers() { return showPlayers; }
    public void invokeAll(system.Action1<Player> action) { showPlayers.forEach(action::invoke); }

    /** No entity, or a Marker, is never sent. */
    private boolean isSent() { return entity != null && !(entity instanceof Marker); }
    protected void show(Player player) {
        showPlayers.add(player);
        if (isSent()) {
            enqueuePackets(player, new PacketPlayOutSpawnEntity(entity), new PacketPlayOutEntityMetadata(entity));
            // Passengers are synced to this player alone, right after the spawn, so a viewer shown
            // later still sees the riders.
            if (Displays.hasPassengers(entityID)) Displays.syncPassangers(List.of(player), entityID);
        }
        // Children are shown even when this display sends nothing, so a root or a Marker still
        // passes show down.
        childs.forEach(child -> child.show(player));
    }
    public void hide(Player player) {
        showPlayers.remove(player);
        if (isSent()) enqueuePacket(player, new PacketPlayOutEntityDestroy(entityID));
        childs.forEach(child -> child.hide(player));
    }
    /**
     * The tick passes false for the root, and this passes true to each descendant; the flag is not
     * read here.
     */
    protected void sendData(Player player, boolean child) {
        sendDataWatcher(player);
        childs.forEach(display -> display.sendData(player, true));
    }
    protected void sendDataWatcher(Player player) {
        if (isSent()) enqueuePacket(player, new PacketPlayOutEntityMetadata(entity));
    }
    public void destroy(system.Action2<Player, Packet<?>> action) {
        destroyed = true;
        // Destroy packets go to the given action instead of enqueuePacket, one per viewer, so the
        // caller decides how they are delivered.
        if (isSent()) showPlayers.forEach(player -> action.invoke(player, new PacketPlayOutEntityDestroy(entityID)));
        // Viewers are cleared so invokeAll reaches no one afterwards.
        showPlayers.clear();
        childs.forEach(child -> child.destroy(action));
    }

    /**
     * The cast means any Player that is not a CraftPlayer throws ClassCastException.
     */
    public static void enqueuePacket(Player player, Packet<?> packet) { ((CraftPlayer) player).getHandle().b.a(packet); }
    public static void enqueuePackets(Player player, Packet<?>... packets) { for (Packet<?> packet : packets) enqueuePacket(player, packet); }
}
