// Stand-in of the server: its worlds.
package net.minecraft.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.WorldServer;

public class MinecraftServer {
    private static final MinecraftServer server = new MinecraftServer();
    private final List<WorldServer> worlds = new CopyOnWriteArrayList<>();
    public static MinecraftServer getServer() { return server; }
    /** Its worlds. */
    public List<WorldServer> F() { return worlds; }
}
