// Stand-in of the Bukkit API's PlayerTeleportEvent: only its causes.
package org.bukkit.event.player;

public class PlayerTeleportEvent {
    public enum TeleportCause { UNKNOWN }
}
