// Stand-in of the Bukkit API's Team: its options and entries.
package org.bukkit.scoreboard;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Team {
    public enum Option { COLLISION_RULE }
    public enum OptionStatus { ALWAYS, NEVER }
    private final Map<Option, OptionStatus> options = new EnumMap<>(Option.class);
    private final Set<String> entries = ConcurrentHashMap.newKeySet();
    /**
     * Never throws, unlike Bukkit's teams, which throw IllegalStateException once unregistered.
     */
    public OptionStatus getOption(Option option) { return options.getOrDefault(option, OptionStatus.ALWAYS); }
    public void setOption(Option option, OptionStatus status) { options.put(option, status); }
    public Set<String> getEntries() { return Set.copyOf(entries); }
    public void addEntry(String entry) { entries.add(entry); }
    public boolean removeEntry(String entry) { return entries.remove(entry); }
}
