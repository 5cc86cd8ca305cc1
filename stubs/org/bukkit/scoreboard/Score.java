package org.bukkit.scoreboard;

/** Stand-in for the Paper API: one entry's score in an objective. */
public class Score {

    private final Objective objective;
    private final String entry;

    Score(Objective objective, String entry) {
        this.objective = objective;
        this.entry = entry;
    }

    public String getEntry() { return entry; }

    public void setScore(int score) { objective.scores.put(entry, score); }

    /** 0 when no score is set. */
    public int getScore() { return objective.scores.getOrDefault(entry, 0); }
}
