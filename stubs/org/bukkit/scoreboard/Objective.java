package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

/** Stand-in for the Paper API: a named score column of a scoreboard, optionally shown in a display slot. */
public class Objective {

    private final Scoreboard board;
    private final String name;
    private Component displayName;
    /** Only entries whose score was set. */
    final Map<String, Integer> scores = new LinkedHashMap<>();

    Objective(Scoreboard board, String name, Component displayName) {
        this.board = board;
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() { return name; }

    /** Shows this objective in the slot, replacing whatever was there; null hides it. */
    public void setDisplaySlot(DisplaySlot slot) {
        board.slots.values().remove(this);
        if (slot != null) board.slots.put(slot, this);
    }

    public void displayName(Component displayName) { this.displayName = displayName; }
    public Component displayName() { return displayName; }

    public Score getScore(String entry) { return new Score(this, entry); }
}
