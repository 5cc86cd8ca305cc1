package org.bukkit.scoreboard;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

/** Stand-in for the Paper API: a scoreboard team, a set of entries (player names) with a colour and a prefix. */
public class Team {

    private final Scoreboard board;
    private final String name;
    final Set<String> entries = new LinkedHashSet<>();
    private NamedTextColor color;
    private Component prefix = Component.empty();
    private boolean registered = true;

    Team(Scoreboard board, String name) {
        this.board = board;
        this.name = name;
    }

    public String getName() { return name; }

    public void color(NamedTextColor color) { this.color = color; }
    /** Null until a colour is set. */
    public NamedTextColor color() { return color; }

    /** An unmodifiable copy of the entries. */
    public Set<String> getEntries() { return Collections.unmodifiableSet(new LinkedHashSet<>(entries)); }

    /** An entry stands in at most one team of the board, so this moves it out of any other. */
    public void addEntry(String entry) {
        Objects.requireNonNull(entry);
        Team old = board.getEntryTeam(entry);
        if (old != null && old != this) old.entries.remove(entry);
        entries.add(entry);
    }

    public boolean removeEntry(String entry) { return entries.remove(entry); }

    public void prefix(Component prefix) { this.prefix = prefix == null ? Component.empty() : prefix; }
    public Component prefix() { return prefix; }

    /** Removes the team and its entries from the board. @throws IllegalStateException if already unregistered */
    public void unregister() {
        if (!registered) throw new IllegalStateException("team " + name + " is already unregistered");
        registered = false;
        board.teams.remove(name);
        entries.clear();
    }
}
