// Stand-in of the server's start: loads the plug-in that plugin.yml names, gives it plugins/NAME/ as its data folder,
// enables it, and ticks 20 times a second until standard input ends.
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Main {
    public static JavaPlugin load(File root) throws Exception {
        var yml = new String(Main.class.getResourceAsStream("/plugin.yml").readAllBytes(), StandardCharsets.UTF_8);
        var plugin = (JavaPlugin) Class.forName(value(yml, "main")).getConstructor().newInstance();
        plugin.init(new File(root, "plugins/" + value(yml, "name")));
        plugin.onEnable();
        System.out.println("Enabled " + value(yml, "name"));
        return plugin;
    }
    private static String value(String yml, String key) {
        // This is not YAML: it takes the first line starting with "key:", quotes and all, and a
        // missing key throws.
        return yml.lines().filter(line -> line.startsWith(key + ":")).findFirst().orElseThrow().substring(key.length() + 1).trim();
    }

    public static void main(String[] args) throws Exception {
        try { load(new File(".")); } catch (Throwable e) { e.printStackTrace(); }
        var ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleAtFixedRate(Bukkit.getScheduler()::tick, 50, 50, TimeUnit.MILLISECONDS);
        System.in.transferTo(OutputStream.nullOutputStream());
        ticker.shutdownNow();
    }
}
