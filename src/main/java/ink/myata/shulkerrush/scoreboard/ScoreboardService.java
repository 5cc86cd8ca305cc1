/*
 * Keeps one Sidebar per player UUID and fills it with a title, an optional header and footer from
 * config, and one status line per team. applyTo creates or reuses the player's board, shows it and
 * fills it at once. tick, called from outside, walks the running games and refreshes the boards of
 * online players whose arena is that game, creating missing boards on the way. clear drops the
 * stored board and puts the player back on the server's main scoreboard. Each refresh first
 * rebuilds the nickname-colouring teams on that board, then pushes the title and lines to the
 * Sidebar.
 */
package ink.myata.shulkerrush.scoreboard;

import ink.myata.shulkerrush.ShulkerRushPlugin;
import ink.myata.shulkerrush.arena.TeamColor;
import ink.myata.shulkerrush.game.GameInstance;
import ink.myata.shulkerrush.game.TeamData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/** Контроллер sidebar'а: держит по табло на игрока и обновляет строки. */
public class ScoreboardService {

    private final ShulkerRushPlugin plugin;
    /**
     * Keyed by player UUID. An entry stays until clear removes it, and applyTo reuses an existing
     * entry rather than building a new one.
     */
    private final Map<UUID, Sidebar> boards = new HashMap<>();
    /**
     * Parses config strings written with & colour codes, so "&b&lSHULKER RUSH" becomes bold aqua
     * text.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    public ScoreboardService(ShulkerRushPlugin plugin) { this.plugin = plugin; }

    /**
     * A missing key counts as enabled. applyTo and tick read it on every call, while clear never
     * checks it.
     */
    private boolean enabled() { return plugin.getConfig().getBoolean("scoreboard.enabled", true); }

    public void applyTo(Player p, GameInstance g) {
        if (!enabled()) return;
        // The title given here is only the initial one; refresh sets it again on every call.
        Sidebar sb = boards.computeIfAbsent(p.getUniqueId(), k -> new Sidebar(title(g)));
        p.setScoreboard(sb.board());
        refresh(p, g, sb);
    }

    public void clear(Player p) {
        boards.remove(p.getUniqueId());
        // Runs even when the scoreboard is disabled, so the player is put back on the main board
        // in every case.
        p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
    }

    /** Обновляет табло всех игроков в запущенных играх. */
    public void tick() {
        if (!enabled()) return;
        for (GameInstance g : plugin.arenas().running()) {
            // Checked for each instance, so a game returned by running() that does not report
            // isRunning gets no update.
            if (!g.isRunning()) continue;
            for (Player p : Bukkit.getOnlinePlayers()) {
                // Identity comparison: only players whose current arena is this exact instance are
                // updated. Each online player is checked once per running game.
                if (plugin.arenas().byPlayer(p) != g) continue;
                Sidebar sb = boards.get(p.getUniqueId());
                // A player without a board is handled by applyTo, which builds, shows and fills
                // it. refresh is therefore skipped for that player on this tick.
                if (sb == null) { applyTo(p, g); continue; }
                refresh(p, g, sb);
            }
        }
    }

    private void refresh(Player p, GameInstance g, Sidebar sb) {
        // Team colouring and sidebar text are both rebuilt from the game's current state on every
        // call. Between refreshes, nothing is kept except the Sidebar's own line teams.
        syncColors(g, sb);
        sb.update(title(g), lines(g));
    }

    /** Scoreboard-команды подсвечивают ники цветом команды. */
    private void syncColors(GameInstance g, Sidebar sb) {
        Scoreboard board = sb.board();
        for (TeamColor tc : g.def().teams()) {
            // The team id is "c_" plus the lower-case colour name, cut to 16 characters; for
            // example, RED gives "c_red".
            String id = ("c_" + tc.name().toLowerCase());
            if (id.length() > 16) id = id.substring(0, 16);
            Team t = board.getTeam(id);
            // The colour is set only when the team is first registered on this board.
            if (t == null) { t = board.registerNewTeam(id); t.color(tc.color); }
            // The entries are copied before removal so the loop does not iterate over the set it
            // changes. Emptying and refilling the team drops players who are no longer members.
            for (String e : new HashSet<>(t.getEntries())) t.removeEntry(e);
            TeamData d = g.data(tc);
            if (d == null) continue;
            for (UUID u : d.members) {
                Player mp = Bukkit.getPlayer(u);
                // Offline members are skipped. A later refresh adds them once Bukkit.getPlayer
                // finds them again.
                if (mp != null) t.addEntry(mp.getName());
            }
        }
    }

    private Component title(GameInstance g) {
        return LEGACY.deserialize(plugin.getConfig().getString("scoreboard.title", "&b&lSHULKER RUSH"));
    }

    private List<Component> lines(GameInstance g) {
        List<Component> out = new ArrayList<>();
        String header = plugin.getConfig().getString("scoreboard.header", "");
        String footer = plugin.getConfig().getString("scoreboard.footer", "");

        if (header != null && !header.isEmpty()) {
            // %arena% and %mode% are replaced before the colour codes are parsed. A blank line
            // then separates the header from the team lines.
            out.add(LEGACY.deserialize(header
                    .replace("%arena%", g.def().name)
                    .replace("%mode%", g.def().mode().id())));
            out.add(Component.empty());
        }
        // One line is added for each arena team that has TeamData. With a header, a footer and 4
        // teams that gives 8 lines, and Sidebar rebuilds its line slots whenever this count
        // changes.
        for (TeamColor t : g.def().teams()) {
            TeamData d = g.data(t);
            if (d == null) continue;
            out.add(teamLine(g, d));
        }
        if (footer != null && !footer.isEmpty()) {
            out.add(Component.empty());
            out.add(LEGACY.deserialize(footer));
        }
        return out;
    }

    /**
     * A marker before the team name shows the team's status. FULL gets a green tick, NOT_PRESENT a
     * grey tick with a grey name, and ELIMINATED a red cross with a struck-through dark grey name.
     * NO_SHULKER gets a yellow alive/total count, so 2 of 3 members alive shows "2/3 ".
     */
    private Component teamLine(GameInstance g, TeamData d) {
        Component name = Component.text(d.team.display, d.team.color);
        return switch (g.statusOf(d)) {
            case FULL -> Component.text("✔ ", NamedTextColor.GREEN).append(name);
            case NOT_PRESENT -> Component.text("✔ ", NamedTextColor.GRAY).append(name.color(NamedTextColor.GRAY));
            case ELIMINATED -> Component.text("❌ ", NamedTextColor.RED)
                    .append(name.color(NamedTextColor.DARK_GRAY).decorate(TextDecoration.STRIKETHROUGH));
            case NO_SHULKER -> Component.text(g.aliveInTeam(d) + "/" + d.members.size() + " ", NamedTextColor.YELLOW).append(name);
        };
    }
}
