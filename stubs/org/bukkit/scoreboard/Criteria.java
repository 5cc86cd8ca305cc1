package org.bukkit.scoreboard;

/** Stand-in for the Paper API: what drives an objective's scores; only DUMMY (set by the plug-in). */
public final class Criteria {

    public static final Criteria DUMMY = new Criteria();

    private Criteria() {}
}
