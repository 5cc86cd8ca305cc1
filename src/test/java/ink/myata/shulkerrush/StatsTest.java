/*
 * Checks the stats holograms of /sra top. blueWins has the first started player leave, which
 * leaves Blue with one win, then moves the admin to 5, 70, 5 in "world". text ticks twice,
 * requires exactly one TextDisplay in the world and returns its plain text.
 */
package ink.myata.shulkerrush;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.junit.jupiter.api.Test;

class StatsTest extends PluginTest {

    Player admin;

    World blueWins() {
        admin = op("Admin");
        arena(admin);
        run(startGame().get(0), "sr leave");
        World world = server.getWorld("world");
        admin.teleport(at(world, 5, 70, 5));
        return world;
    }

    static List<TextDisplay> holos(World w) { return w.getEntitiesByClass(TextDisplay.class); }

    String text(World w) {
        server.tick(2);
        assertEquals(1, holos(w).size());
        return plain(holos(w).get(0).text());
    }

    @Test
    void topWinsShowsWinnerAboveAdminAndClearRemovesIt() {
        World world = blueWins();
        assertTrue(run(admin, "sra top wins").contains("установлена"));
        var at = holos(world).get(0).getLocation();
        // The display floats 1.2 above the admin's y of 70, at the admin's x.
        assertEquals(71.2, at.getY(), 1e-9);
        assertEquals(5, at.getX());
        assertTrue(text(world).contains("1. Blue 1"));
        assertTrue(run(admin, "sra top clear wins").contains("убрана"));
        assertEquals(List.of(), holos(world));
    }

    @Test
    void badTypesRefused() {
        World world = blueWins();
        // Each bad input gets its own usage line, and none of them spawns a display.
        assertEquals("[SR] /sra top <kills|deaths|wins|shulkers|clear>", run(admin, "sra top"));
        assertEquals("[SR] тип: kills/deaths/wins/shulkers", run(admin, "sra top winz"));
        assertEquals("[SR] /sra top clear <тип>", run(admin, "sra top clear winz"));
        assertEquals(List.of(), holos(world));
    }

    @Test
    void worldLoadBringsBackHologramsOfAReloadedWorld() {
        admin = op("Admin");
        World hw = new WorldCreator("hw").createWorld();
        admin.teleport(at(hw, 0, 64, 0));
        run(admin, "sra top kills");
        // The admin must leave hw first, because unloadWorld refuses a world with players in it.
        admin.teleport(server.getWorld("world").getSpawnLocation());
        // Unloading removes every entity of hw, so the display found after recreating the world
        // must have been spawned again when it loaded, here with an empty kills list.
        assertTrue(server.unloadWorld(hw, true));
        hw = new WorldCreator("hw").createWorld();
        assertTrue(text(hw).contains("— пусто —"));
    }

    @Test
    void countsSurviveRestart() throws Exception {
        World world = blueWins();
        server.disablePlugin();
        // A new plugin instance is created, so the win shown afterwards must come from what the
        // disabled one stored.
        plugin = (ShulkerRushPlugin) server.enablePlugin();
        run(admin, "sra top wins");
        assertTrue(text(world).contains("1. Blue 1"));
    }
}
