// Stand-in of the Bukkit API's Scoreboard: its teams by name.
package org.bukkit.scoreboard;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Scoreboard {
    private final Map<String, Team> teams = new ConcurrentHashMap<>();
    public Set<Team> getTeams() { return Set.copyOf(teams.values()); }
    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        // Unlike Bukkit's teams, this one holds no name.
        var team = new Team();
        teams.put(name, team);
        return team;
    }
}
