package org.bukkit.scoreboard;

/** Stand-in for the Paper API: where an objective is shown. */
public enum DisplaySlot {
    SIDEBAR
}
