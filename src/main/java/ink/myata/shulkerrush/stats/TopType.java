/*
 * Names each leaderboard: column is the stats field passed to the ranking query, and title is a
 * legacy colour-coded heading.
 */
package ink.myata.shulkerrush.stats;

public enum TopType {
    KILLS("kills", "§c§lТОП УБИЙСТВ"),
    DEATHS("deaths", "§7§lТОП СМЕРТЕЙ"),
    WINS("wins", "§a§lТОП ПОБЕД"),
    SHULKERS("shulkers", "§d§lТОП ПО ШАЛКЕРАМ");

    public final String column;
    public final String title;

    TopType(String column, String title) { this.column = column; this.title = title; }

    /**
     * Case-insensitive lookup; null or an unknown name gives null instead of an exception.
     */
    public static TopType byName(String s) {
        if (s == null) return null;
        try { return TopType.valueOf(s.toUpperCase()); } catch (IllegalArgumentException e) { return null; }
    }
}
