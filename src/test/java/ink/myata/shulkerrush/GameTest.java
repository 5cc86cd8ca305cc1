/*
 * Plays whole games on the mock server and checks the results. The tests cover start-up, team
 * balancing, saving a world template, the game's end with stats and world reset, and the sidebar
 * scoreboard. Most of them wait 601 ticks after joining, one tick past the 600 of config.yml's
 * 30-second countdown, and then inspect the game through game().
 */
package ink.myata.shulkerrush;

import static ink.myata.shulkerrush.arena.TeamColor.BLUE;
import static ink.myata.shulkerrush.arena.TeamColor.RED;
import static org.junit.jupiter.api.Assertions.*;

import ink.myata.shulkerrush.arena.TeamColor;
import ink.myata.shulkerrush.game.GameInstance;
import ink.myata.shulkerrush.stats.StatsStore;

import java.io.File;
import java.util.*;

import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.scoreboard.*;
import org.junit.jupiter.api.Test;

class GameTest extends PluginTest {

    @Test
    void startFillsTeamsSpawnsShulkersKitsPlayersAndNpcs() {
        Player admin = op("Admin");
        World w = arena(admin);
        setup(admin, at(w, 0, 64, 5), "shop");
        setup(admin, at(w, 0, 64, 6), "upgrader");
        setup(admin, at(w, 0, 64, 7), "tp");
        Player a = server.connect("A"), b = server.connect("B");
        run(a, "sr join a");
        // A picks blue explicitly; b, with no choice, lands on the remaining red.
        run(a, "sr team blue");
        run(b, "sr join a");
        server.tick(601);
        assertEquals(BLUE, game().teamOf(a));
        assertEquals(RED, game().teamOf(b));
        for (TeamColor t : List.of(RED, BLUE)) {
            Shulker s = game().data(t).shulker;
            // Compares block positions, since the entity stands somewhere inside its block.
            assertEquals(game().def().shulkerPoints().get(t).getBlock().getLocation(), s.getLocation().getBlock().getLocation());
            // A new shulker's name shows all seven of its hearts.
            assertEquals("❤❤❤❤❤❤❤", plain(s.customName()));
        }
        // Red's spawn point from the arena setup, at (10, 64, 0).
        assertEquals(at(w, 10, 64, 0), b.getLocation());
        for (var it : List.of(b.getInventory().getHelmet(), b.getInventory().getBoots()))
            assertEquals(RED.rgb, ((LeatherArmorMeta) it.getItemMeta()).getColor().asRGB());
        assertTrue(b.getInventory().contains(Material.WOODEN_SWORD) && b.getInventory().contains(Material.WOODEN_PICKAXE));
        Set<String> npcs = new HashSet<>();
        for (Villager v : w.getEntitiesByClass(Villager.class)) npcs.add(plain(v.customName()));
        // Each of the three NPC points spawns one villager, named for its role.
        assertEquals(Set.of("МАГАЗИН", "УЛУЧШЕНИЯ", "ТП НА БАЗУ (1 душа)"), npcs);
    }

    @Test
    void whenEveryTeamIsFullTheRestGoToTheSmallest() {
        arena(op("Admin"));
        Player a = server.connect("A"), b = server.connect("B"), c = server.connect("C");
        run(a, "sr join a");
        run(a, "sr team red");
        run(b, "sr join a");
        run(c, "sr join a");
        server.tick(601);
        assertEquals(RED, game().teamOf(a));
        // After a fills red, b and c end up on different teams and both play.
        assertEquals(Set.of(RED, BLUE), new HashSet<>(List.of(game().teamOf(b), game().teamOf(c))));
        assertTrue(game().isPlaying(b) && game().isPlaying(c));
    }

    @Test
    void templateIsSavedPrimaryWorldRefused() {
        Player admin = op("Admin");
        arena(admin);
        // The admin leaves aw before the save.
        admin.teleport(server.getWorld("world").getSpawnLocation());
        run(admin, "sra template a");
        // The template save finishes over later ticks, so the reply is read only after waiting.
        server.tick(60);
        assertEquals("[SR] эталон сохранён. Теперь карта будет сбрасываться после каждой игры.", last(admin));
        assertTrue(new File(plugin.getDataFolder(), "templates/aw/blocks.txt").isFile());
        // Arena p is created from the default world, so its template is refused and no
        // templates/world folder appears.
        run(admin, "sra create p 1x2");
        run(admin, "sra template p");
        server.tick(60);
        assertEquals("[SR] не удалось сохранить эталон (см. консоль).", last(admin));
        assertFalse(new File(plugin.getDataFolder(), "templates/world").exists());
        assertEquals("[SR] /sra template <arena>", run(admin, "sra template"));
        assertEquals("[SR] нет такой арены", run(admin, "sra template zz"));
    }

    @Test
    void lastTeamWinsAllGoHomeAndWorldIsResetFromTemplate() {
        Player admin = op("Admin");
        World w = arena(admin);
        // Stone placed before the template is saved, so the template records it.
        w.getBlockAt(0, 63, 0).setType(Material.STONE);
        admin.teleport(server.getWorld("world").getSpawnLocation());
        run(admin, "sra template a");
        server.tick(60);
        var ps = startGame();
        Player red = ps.get(0), blue = ps.get(1);
        World live = server.getWorld("aw");
        // Changes made during play that the reset must undo.
        live.getBlockAt(0, 63, 0).setType(Material.AIR);
        live.getBlockAt(1, 64, 1).setType(Material.RED_WOOL);
        // Blue leaving leaves red as the only team, which ends the game.
        run(blue, "sr leave");
        assertTrue(said(red).contains("Победила команда Красные!"));
        List<StatsStore.Entry> wins = new ArrayList<>();
        // The callback fills wins on a later main-thread tick, so it is checked only after the
        // ticks below.
        plugin.stats().top("wins", 10, wins::addAll);
        // Waits the configured end delay, after which the players are sent home.
        server.tick(20 * plugin.getConfig().getInt("game.end-seconds"));
        assertEquals(List.of(new StatsStore.Entry("Red", 1)), wins);
        assertEquals("world", red.getWorld().getName());
        assertFalse(game().isActive());
        // Restoring the world from the template takes more ticks.
        server.tick(60);
        World reset = server.getWorld("aw");
        assertEquals(Material.STONE, reset.getBlockAt(0, 63, 0).getType());
        assertEquals(Material.AIR, reset.getBlockAt(1, 64, 1).getType());
        run(red, "sr join a");
        // Rejoining puts the player in the freshly loaded world object.
        assertSame(reset, red.getWorld());
    }

    @Test
    void withoutTemplateTheWorldIsLeftAsPlayed() {
        arena(op("Admin"));
        var ps = startGame();
        World w = server.getWorld("aw");
        w.getBlockAt(1, 64, 1).setType(Material.RED_WOOL);
        run(ps.get(1), "sr leave");
        server.tick(300);
        assertEquals(GameInstance.State.WAITING, game().state());
        // With no template, the same World object stays, with its changed blocks, while the game
        // returns to WAITING.
        assertSame(w, server.getWorld("aw"));
        assertEquals(Material.RED_WOOL, w.getBlockAt(1, 64, 1).getType());
    }

    /** The sidebar's title, then its lines top to bottom. */
    static List<String> sidebar(Player p) {
        Scoreboard b = p.getScoreboard();
        Objective o = b.getObjective(DisplaySlot.SIDEBAR);
        List<String> es = new ArrayList<>(b.getEntries()), out = new ArrayList<>(List.of(plain(o.displayName())));
        // Sorts by descending score so the lines come out in their on-screen order.
        es.sort(Comparator.comparingInt(e -> -o.getScore(e).getScore()));
        // Each line's text is in its entry's team prefix, not in the entry name.
        for (String e : es) out.add(plain(b.getEntryTeam(e).prefix()));
        return out;
    }

    @Test
    void sidebarShowsTeamsAndTheirStatusWithColouredNames() {
        Player admin = op("Admin");
        World w = arena(admin);
        run(admin, "sra setup a mode 1x3");
        setup(admin, at(w, 0, 64, -10), "spawn green");
        setup(admin, at(w, 0, 64, -12), "shulker green");
        List<Player> ps = new ArrayList<>();
        for (String c : new String[] {"red", "blue", "green"}) {
            Player p = server.connect(c);
            run(p, "sr join a");
            run(p, "sr team " + c);
            ps.add(p);
        }
        // Twenty extra ticks after the start let the sidebar refresh.
        server.tick(601 + 20);
        Player red = ps.get(0);
        // The "||" pieces are blank separator lines.
        String head = "SHULKER RUSH|Арена: a [1x3]||", foot = "||Защищай своего шалкера!";
        assertEquals(head + "✔ Красные|✔ Синие|✔ Зелёные" + foot, String.join("|", sidebar(red)));
        // The per-team scoreboard team c_blue holds blue's player and colours their name.
        Team c = red.getScoreboard().getTeam("c_blue");
        assertEquals(Set.of("blue"), c.getEntries());
        assertEquals(TeamColor.BLUE.color, c.color());
        game().onShulkerDestroyed(game().data(BLUE));
        run(ps.get(2), "sr leave");
        server.tick(20);
        // With its shulker gone, blue's ✔ becomes a 1/1 player count, and green, whose only player
        // left, shows ❌.
        assertEquals(head + "✔ Красные|1/1 Синие|❌ Зелёные" + foot, String.join("|", sidebar(red)));
        // The player who left no longer sees the sidebar.
        assertNull(ps.get(2).getScoreboard().getObjective(DisplaySlot.SIDEBAR));
    }
}
