package org.dortaro.display;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.dortaro.packetwrapper.WrapperPlayServerMount;

public class Displays {
    /** The vehicle of each passenger, by entity id. */
    private static final ConcurrentHashMap<Integer, Integer> vehicles = new ConcurrentHashMap<>();
    private static final List<ObjectDisplay<?, ?>> displays = new CopyOnWriteArrayList<>();

    /** Starts a root display's tree; the tick shows it from then on, until it is destroyed. */
    public static void addDisplay(ObjectDisplay<?, ?> display) {
        // init runs before the add, so the tick never sees a tree whose entities are not made yet.
        display.init();
        displays.add(display);
    }

    public static void addPassengerID(int vehicle, int passenger) { vehicles.put(passenger, vehicle); }
    public static void removePassengerID(int passenger) { vehicles.remove(passenger); }
    /**
     * Scans every pair. Id order follows the map, not the order of adding.
     */
    public static int[] getPassengerIDs(int vehicle) { return vehicles.entrySet().stream().filter(kv -> kv.getValue() == vehicle).mapToInt(Map.Entry::getKey).toArray(); }
    public static boolean hasPassengers(int vehicle) { return getPassengerIDs(vehicle).length > 0; }
    /** Sends the vehicle's passengers to those players. */
    public static void syncPassangers(Collection<Player> players, int vehicle) {
        WrapperPlayServerMount mount = new WrapperPlayServerMount();
        mount.setEntityID(vehicle);
        mount.setPassengerIds(getPassengerIDs(vehicle));
        players.forEach(mount::sendPacket);
    }

    /** The tick: each root is hidden from the players who left its world or went offline, shown to those in it, and sends them its changes. */
    static void update() {
        // Destroyed roots are dropped first, so they are never shown again.
        displays.removeIf(ObjectDisplay::isDestroyed);
        displays.forEach(display -> {
            var world = display.lastLocation().getWorld();
            // Worlds are compared by identity. Players elsewhere or offline count as having left.
            var players = Bukkit.getOnlinePlayers().stream().filter(player -> player.getWorld() == world).toList();
            // Copied to a list first, because hide removes from the set being read.
            display.getShowPlayers().stream().filter(player -> !players.contains(player)).toList().forEach(display::hide);
            players.forEach(player -> {
                if (!display.getShowPlayers().contains(player)) display.show(player);
                // Runs every tick for every player in the world, including one shown just above.
                display.sendData(player, false);
            });
        });
    }
}
