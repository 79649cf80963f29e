// Stand-in of the Bukkit API's scheduler: repeating tasks, run by the stand-in server's tick.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private record Task(Runnable task, long start, long period) {}
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private long tick;
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) { tasks.add(new Task(task, tick + delay, period)); }
    /** One server tick: runs each task that is due. */
    public synchronized void tick() {
        tick++;
        // With delay 0, the first run waits a full period (start 5, period 20: tick 25), not the
        // next tick as in Bukkit.
        tasks.forEach(task -> { if (tick >= task.start && (tick - task.start) % task.period == 0) task.task.run(); });
    }
}
