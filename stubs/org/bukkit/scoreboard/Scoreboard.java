package org.bukkit.scoreboard;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;

/** Stand-in for the Paper API: a scoreboard of teams and objectives. */
public class Scoreboard {

    final Map<String, Team> teams = new LinkedHashMap<>();
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    final Map<DisplaySlot, Objective> slots = new EnumMap<>(DisplaySlot.class);

    Scoreboard() {}

    /** Null when no team has that name. */
    public Team getTeam(String name) { return teams.get(name); }

    /** @throws IllegalArgumentException if the name is taken */
    public Team registerNewTeam(String name) {
        if (teams.containsKey(Objects.requireNonNull(name))) {
            throw new IllegalArgumentException("team " + name + " already exists");
        }
        Team t = new Team(this, name);
        teams.put(name, t);
        return t;
    }

    /** @throws IllegalArgumentException if the name is taken */
    public Objective registerNewObjective(String name, Criteria criteria, Component displayName) {
        if (objectives.containsKey(Objects.requireNonNull(name))) {
            throw new IllegalArgumentException("objective " + name + " already exists");
        }
        Objects.requireNonNull(criteria, "criteria");
        Objective o = new Objective(this, name, displayName);
        objectives.put(name, o);
        return o;
    }

    /** A new set of every entry that has a score in some objective. */
    public Set<String> getEntries() {
        Set<String> out = new LinkedHashSet<>();
        for (Objective o : objectives.values()) out.addAll(o.scores.keySet());
        return out;
    }

    /** Removes the entry's scores from every objective. */
    public void resetScores(String entry) {
        for (Objective o : objectives.values()) o.scores.remove(entry);
    }

    /** Null when nothing is shown in the slot. */
    public Objective getObjective(DisplaySlot slot) { return slots.get(slot); }

    /** Null when the entry is in no team. */
    public Team getEntryTeam(String entry) {
        for (Team t : teams.values()) if (t.entries.contains(entry)) return t;
        return null;
    }
}
