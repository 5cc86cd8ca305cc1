/*
 * Draws a sidebar on its own new scoreboard with one dummy objective. Each line is an invisible
 * colour-code entry owned by a team, and that team's prefix carries the visible text. update
 * rebuilds the entries and teams only when the line count changes; otherwise it just swaps the
 * prefixes and the title.
 */
package ink.myata.shulkerrush.scoreboard;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/** Sidebar на одном objective с scoreboard-team prefix'ами (ровно N строк). */
public class Sidebar {

    private final Scoreboard board;
    private final Objective obj;
    private final List<Team> lineTeams = new ArrayList<>();

    public Sidebar(Component title) {
        this.board = Bukkit.getScoreboardManager().getNewScoreboard();
        this.obj = board.registerNewObjective("sr_sidebar", Criteria.DUMMY, title);
        this.obj.setDisplaySlot(DisplaySlot.SIDEBAR);
    }

    public Scoreboard board() { return board; }

    /**
     * Builds an invisible entry from colour codes: i=3 gives "§3§r" and i=19 gives "§3§r§l".
     * Indices 0 to 31 therefore yield distinct names.
     */
    private static String entry(int i) {
        return "§" + Integer.toHexString(i % 16) + "§r" + (i >= 16 ? "§l" : "");
    }

    public void update(Component title, List<Component> lines) {
        obj.displayName(title);
        // The lines are rebuilt only when the count changes. Old line teams are unregistered,
        // ignoring any that are already gone, and every score is reset so stale rows disappear.
        if (lineTeams.size() != lines.size()) {
            for (Team t : lineTeams) { try { t.unregister(); } catch (IllegalStateException ignored) {} }
            lineTeams.clear();
            for (String e : board.getEntries()) board.resetScores(e);
            for (int i = 0; i < lines.size(); i++) {
                Team t = board.registerNewTeam("ln" + i);
                String e = entry(i);
                t.addEntry(e);
                lineTeams.add(t);
                obj.getScore(e).setScore(lines.size() - i);
            }
        }
        // Prefixes are set on every call, so an update with the same line count only changes the
        // text.
        for (int i = 0; i < lines.size(); i++) lineTeams.get(i).prefix(lines.get(i));
    }
}
