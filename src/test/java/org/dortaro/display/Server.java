/*
 * Runs the plug-in once, when this class is first used: the static initializer writes both model
 * files into a fresh temporary root, starts the plug-in from it and keeps its Models for every
 * test. Tests advance time with tick and anchor displays with Root.
 */
package org.dortaro.display;

import java.io.File;
import java.nio.file.Files;

import net.minecraft.world.entity.Entity;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.Main;

/** Starts the plug-in once, as the stand-in server does, from a data folder with the tests' models.json and models.js. */
final class Server {
    static final Models models;
    static {
        try {
            var root = Files.createTempDirectory("server").toFile();
            var folder = new File(root, "plugins/Display");
            folder.mkdirs();
            // The models cover a parent, named and inline children, passengers, equipment, an
            // animation and NBT values of several types.
            Files.writeString(new File(folder, "models.json").toPath(), """
                    {
                      "base": {"entity": "armor_stand", "local": "0, 1, 0", "invisible": true, "keys": ["body"], "equipment": {"head": "LEATHER_HELMET^12"}},
                      "turret": {"parent": "base", "local": "0, 1.5, 0", "equipment": {"mainhand": "STONE"}, "collision": false,
                                 "childs": [{"entity": "armor_stand", "local": "0, 0, 1", "keys": ["barrel"]}],
                                 "animation": {"apply": "spin", "args": {"speed": "10"}},
                                 "nbt": {"Tags": ["turret"], "Small": true, "Health": 20, "Scale": 0.5}},
                      "anchor": {"childs": ["base", "turret"]},
                      "seat": {"entity": "armor_stand", "passengers": ["base"]}
                    }""");
            // The spin function named by turret's animation adds the speed argument to the model's
            // local yaw on each call, so speed 10 turns yaw 0 into 10.
            Files.writeString(new File(folder, "models.js").toPath(), """
                    var LocalLocation = Java.type("org.dortaro.display.transform.LocalLocation");
                    function spin(args) {
                        var local = args.model.local();
                        args.model.local(new LocalLocation(local.offset(), local.yaw() + parseFloat(args.speed), local.pitch()));
                    }""");
            // The files are written first because load enables the plug-in at once.
            Main.load(root);
            models = lime.models;
        } catch (Exception e) { throw new ExceptionInInitializerError(e); }
    }

    /**
     * Runs on the calling thread; tick(20) equals one second at 20 ticks a second.
     */
    static void tick(int ticks) { for (int i = 0; i < ticks; i++) Bukkit.getScheduler().tick(); }

    /** A root display that stands where the test puts it. */
    static class Root extends ObjectDisplay<Object, Entity> {
        Location location;
        Root(Location location) { this.location = location; }
        /**
         * Reads the field on every call, so a test may move the root between ticks.
         */
        @Override public Location lastLocation() { return location; }
    }
}
