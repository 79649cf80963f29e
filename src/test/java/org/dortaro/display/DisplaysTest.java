/*
 * Runs displays through the tick against a test world and player and checks the packets that reach
 * the viewer. A tree appears on the first tick after addDisplay, Marker displays stay silent,
 * moves send teleports, and leaving hides the tree. destroy hands its packets to the caller, and
 * equipment and seat changes send equipment or mount packets. Each test hangs models on one root
 * at (10, 64, 10) facing yaw 90.
 */
package org.dortaro.display;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.kyori.adventure.text.format.TextColor;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityHeadRotation;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutMount;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EnumItemSlot;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.dortaro.display.ext.ItemNMS;
import org.junit.jupiter.api.Test;

class DisplaysTest {
    final Models models = Server.models;
    final WorldServer world = new WorldServer();
    final EntityPlayer player = new EntityPlayer(world);
    final Server.Root root = new Server.Root(new Location(world.getWorld(), 10, 64, 10, 90, 0));

    <T> List<T> sent(EntityPlayer player, Class<T> type) { return player.b.sent.stream().filter(type::isInstance).map(type::cast).toList(); }
    /**
     * The model is hung on the root before addDisplay, so init already finds it as a child; the
     * tick that follows lets the viewer receive the tree.
     */
    Models.Model.ChildDisplay<Object> show(String model) {
        var display = models.get(model).orElseThrow().display(root);
        Displays.addDisplay(root);
        Server.tick(1);
        return display;
    }
    void assertMount(int vehicle, int... passengers) {
        // Only the latest mount packet is checked, so earlier mounts in a test do not matter.
        var mount = sent(player, PacketPlayOutMount.class).get(sent(player, PacketPlayOutMount.class).size() - 1);
        assertEquals(vehicle, mount.vehicle());
        assertArrayEquals(passengers, mount.passengers());
    }

    @Test void showsTheTreeOnTheNextTick() {
        var turret = show("turret");
        var barrel = turret.singleOfKey("barrel").orElseThrow();
        var spawns = sent(player, PacketPlayOutSpawnEntity.class);
        assertEquals(List.of(turret.entityID, barrel.entityID), spawns.stream().map(PacketPlayOutSpawnEntity::id).toList());
        // The root's y of 64 plus the turret's offset y of 1.5 gives 65.5.
        assertEquals(65.5, spawns.get(0).y());
        // At yaw 90, LocalLocation.of gives x = 10 − offset z and z = 10 + offset x, so an offset
        // of one block along z lands at x 9, z 10. The 1e-9 allows for cos 90° not being exactly
        // zero.
        assertEquals(9, spawns.get(1).x(), 1e-9);
        assertEquals(10, spawns.get(1).z(), 1e-9);
        assertTrue(sent(player, PacketPlayOutEntityMetadata.class).contains(new PacketPlayOutEntityMetadata(turret.entityID, true)));
        assertTrue(sent(player, PacketPlayOutEntityEquipment.class).stream().anyMatch(packet -> packet.id() == turret.entityID));
    }

    @Test void sendsNothingForAMarker() {
        var anchor = show("anchor");
        assertTrue(player.b.sent.size() > 0);
        // Other displays of the tree still send, so the list is not empty, yet no packet carries
        // the Marker's id.
        assertTrue(sent(player, PacketPlayOutSpawnEntity.class).stream().noneMatch(packet -> packet.id() == anchor.entityID));
        assertTrue(sent(player, PacketPlayOutEntityMetadata.class).stream().noneMatch(packet -> packet.id() == anchor.entityID));
        assertTrue(sent(player, PacketPlayOutEntityEquipment.class).stream().noneMatch(packet -> packet.id() == anchor.entityID));
    }

    @Test void movesHidesAndDestroys() {
        var turret = show("turret");
        var other = new EntityPlayer(world);
        Server.tick(2);
        player.b.sent.clear();
        Server.tick(1);
        // A tick with no change must send nothing.
        assertEquals(List.of(), player.b.sent);
        root.location = new Location(world.getWorld(), 20, 64, 10, 90, 0);
        Server.tick(1);
        assertEquals(20, sent(player, PacketPlayOutEntityTeleport.class).get(0).x());
        // One teleport and one head rotation each for the turret and its barrel.
        assertEquals(2, sent(player, PacketPlayOutEntityTeleport.class).size());
        assertEquals(2, sent(player, PacketPlayOutEntityHeadRotation.class).size());
        // Dropping other from the online players makes the next tick hide the tree from it, with
        // one destroy packet per sent display.
        Bukkit.getOnlinePlayers().remove(other.getBukkitEntity());
        Server.tick(1);
        assertEquals(2, sent(other, PacketPlayOutEntityDestroy.class).size());
        var destroys = new ArrayList<Packet<?>>();
        // Only the packets meant for player are kept: two, for the turret and the barrel.
        root.destroy((viewer, packet) -> { if (viewer == player.getBukkitEntity()) destroys.add(packet); });
        assertEquals(2, destroys.size());
        assertTrue(turret.isDestroyed());
    }

    @Test void noCollisionTeamHoldsTheEntityUntilDestroyed() {
        var turret = show("turret");
        var team = Bukkit.getScoreboardManager().getMainScoreboard().getTeams().iterator().next();
        assertTrue(team.getEntries().contains(turret.entity.cu()));
        root.destroy((viewer, packet) -> {});
        // The check follows a tick, because an IInvokable made with one tick runs on the first
        // tick after it is queued.
        Server.tick(1);
        assertFalse(team.getEntries().contains(turret.entity.cu()));
    }

    @Test void findsDisplaysByKeyThisOneFirst() {
        var anchor = models.get("anchor").orElseThrow().display(root);
        // ofKey lists matching displays through the tree with this display first; anchor's
        // children are base and turret, in that order.
        var bodies = anchor.ofKey("body");
        assertEquals(List.of(models.get("base").get(), models.get("turret").get()), bodies.stream().map(v -> v.model()).toList());
        assertSame(bodies.get(0), anchor.singleOfKey("body").orElseThrow());
        assertSame(bodies.get(1), bodies.get(1).singleOfKey("body").orElseThrow());
        assertEquals(bodies.get(1), bodies.get(1).ofKey("body").get(0));
        assertTrue(anchor.singleOfKey("barrel").isPresent());
        assertEquals(List.of(), anchor.ofKey("none"));
        assertEquals(models.get("base").get(), models.get("seat").get().display(root).singleOfKey("body").orElseThrow().model());
    }

    @Test void equipmentChangesReachTheViewersOnce() {
        var turret = show("turret");
        player.b.sent.clear();
        // After these four calls exactly one equipment packet must have reached the viewer,
        // carrying a red head item.
        turret.js.slotColor("head", "ff0000");
        turret.js.slotColor("head", "ff0000");
        turret.js.slotID("head", 12);
        turret.js.slotID("chest", 4);
        var packets = sent(player, PacketPlayOutEntityEquipment.class);
        assertEquals(1, packets.size());
        var head = packets.get(0).slots().stream().filter(slot -> slot.getFirst() == EnumItemSlot.HEAD).findFirst().orElseThrow().getSecond();
        assertEquals(Optional.of(TextColor.color(0xff0000)), ItemNMS.getColor(head));
        // The model's own head item stays uncoloured, so the display coloured a separate stack.
        assertEquals(Optional.empty(), ItemNMS.getColor(models.get("turret").get().equipment.get(EnumItemSlot.HEAD)));
        turret.js.slotID("head", 13);
        turret.setEquipment(EnumItemSlot.CHEST, head);
        // A new head id and a directly set chest item each send one more packet, three in all.
        assertEquals(3, sent(player, PacketPlayOutEntityEquipment.class).size());
    }

    @Test void mountsModelPassengersWhenShown() {
        var seat = show("seat");
        var body = seat.singleOfKey("body").orElseThrow().entityID;
        // The seat's body is mounted on it when shown, before anyone sits.
        assertMount(seat.entityID, body);
        assertFalse(seat.hasSitter());
        seat.sit(null);
        seat.sit(player.getBukkitEntity());
        assertEquals(Optional.of(player.getBukkitEntity()), seat.sitter());
        seat.sit(null);
        // After the player stands, the mount returns to the body alone.
        assertMount(seat.entityID, body);
    }

    @Test void seatsReplacesCarriesAndReleasesSitters() {
        var seat = show("base");
        var other = new EntityPlayer(world);
        seat.sit(player.getBukkitEntity());
        assertMount(seat.entityID, player.getId());
        assertEquals(65, player.y);
        assertEquals(Optional.of(player.getBukkitEntity()), seat.sitter());
        // A new sitter replaces the old one as the only passenger.
        seat.sit(other.getBukkitEntity());
        assertMount(seat.entityID, other.getId());
        root.location = new Location(world.getWorld(), 20, 64, 10, 90, 0);
        Server.tick(2);
        // Moving the root carries the sitter along to x 20.
        assertEquals(20, other.x);
        Bukkit.getOnlinePlayers().remove(other.getBukkitEntity());
        root.location = new Location(world.getWorld(), 30, 64, 10, 90, 0);
        Server.tick(2);
        // A sitter no longer online is dropped on a tick, leaving an empty mount.
        assertFalse(seat.hasSitter());
        assertMount(seat.entityID);
        seat.sit(player.getBukkitEntity());
        seat.sit(null);
        assertMount(seat.entityID);
        assertEquals(Optional.empty(), seat.sitter());
    }
}
