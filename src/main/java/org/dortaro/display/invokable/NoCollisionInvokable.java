/*
 * Runs as a delayed IInvokable, with the tick count handed to the base class. On invoke it finds
 * the first team on the main scoreboard whose collision rule is never, creating one when none
 * exists, then adds or removes the name.
 */
package org.dortaro.display.invokable;

import org.bukkit.Bukkit;
import org.bukkit.scoreboard.Team;
import org.dortaro.invokable.IInvokable;

/** Adds (true) or removes (false) the entity name in the main scoreboard's team whose collision rule is never. */
public class NoCollisionInvokable extends IInvokable {
    private final String name;
    private final boolean add;
    public NoCollisionInvokable(String name, boolean add, int ticks) {
        super(ticks);
        this.name = name;
        this.add = add;
    }

    @Override public void invoke() {
        var scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        var team = scoreboard.getTeams().stream()
                .filter(v -> v.getOption(Team.Option.COLLISION_RULE) == Team.OptionStatus.NEVER)
                .findFirst()
                .orElseGet(() -> {
                    // registerNewTeam throws IllegalArgumentException if a team named no_collision
                    // already exists with another rule.
                    var v = scoreboard.registerNewTeam("no_collision");
                    v.setOption(Team.Option.COLLISION_RULE, Team.OptionStatus.NEVER);
                    return v;
                });
        if (add) team.addEntry(name);
        else team.removeEntry(name);
    }
}
