package org.dortaro.display;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.dortaro.JavaScript;
import org.dortaro.invokable.IInvokable;

/** The plug-in's main class: loads models.json and models.js from its data folder, then ticks the invokables and the displays. */
public class lime extends JavaPlugin {
    /** The models that the plug-in loaded. */
    public static Models models;
    /**
     * Concurrent, so jobs can be queued while the tick walks the queue.
     */
    private static final ConcurrentLinkedQueue<IInvokable> invokables = new ConcurrentLinkedQueue<>();
    public static void invokable(IInvokable invokable) { invokables.add(invokable); }

    @Override public void onEnable() {
        var element = Models.create(new JavaScript());
        // The element's instance is the Models. models is set before load runs its handlers.
        models = (Models) element.instance;
        // An I/O failure ends onEnable with an unchecked exception.
        try { element.load(getDataFolder()); }
        catch (IOException e) { throw new UncheckedIOException(e); }
        // Every tick, starting one tick after enabling.
        Bukkit.getScheduler().runTaskTimer(this, lime::tick, 1, 1);
    }
    private static void tick() {
        // Jobs run before the displays, so a job due this tick shapes this tick's packets.
        invokables.removeIf(IInvokable::tick);
        Displays.update();
    }
}
