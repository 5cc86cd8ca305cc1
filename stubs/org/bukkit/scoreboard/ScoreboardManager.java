package org.bukkit.scoreboard;

/** Stand-in for the Paper API: hands out the server's main scoreboard and fresh ones. */
public class ScoreboardManager {

    private final Scoreboard main = new Scoreboard();

    /** Always the same board. */
    public Scoreboard getMainScoreboard() { return main; }

    /** A new, empty board each call. */
    public Scoreboard getNewScoreboard() { return new Scoreboard(); }
}
