// Stand-in of the Bukkit API's Bukkit: the online players, the scheduler and the scoreboards of the stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
    private static final Collection<Player> players = new CopyOnWriteArrayList<>();
    private static final BukkitScheduler scheduler = new BukkitScheduler();
    private static final ScoreboardManager scoreboards = new ScoreboardManager();
    /** A player joins by being added here and leaves by being removed. */
    public static Collection<Player> getOnlinePlayers() { return players; }
    public static BukkitScheduler getScheduler() { return scheduler; }
    public static ScoreboardManager getScoreboardManager() { return scoreboards; }
}
