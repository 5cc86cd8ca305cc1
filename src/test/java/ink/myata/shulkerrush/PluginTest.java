package ink.myata.shulkerrush;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ink.myata.shulkerrush.game.GameInstance;

import java.nio.file.Path;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Base of the tests: the plug-in enabled in the stand-in server, with helpers that act as players do. */
public abstract class PluginTest {

    @TempDir Path dir;
    protected Server server;
    protected ShulkerRushPlugin plugin;

    @BeforeEach
    void enable() throws Exception {
        server = new Server(dir.toFile());
        plugin = (ShulkerRushPlugin) server.enablePlugin();
    }

    @AfterEach
    void disable() { server.disablePlugin(); }

    protected Player op(String name) {
        Player p = server.connect(name);
        p.setOp(true);
        return p;
    }

    protected static String plain(Component c) { return PlainTextComponentSerializer.plainText().serialize(c); }

    /** Everything the player was sent, one message a line. */
    protected static String said(Player p) {
        StringBuilder sb = new StringBuilder();
        for (Component c : p.messages()) sb.append(plain(c)).append('\n');
        return sb.toString();
    }

    protected static String last(Player p) { return plain(p.messages().get(p.messages().size() - 1)); }

    protected String run(Player p, String line) {
        p.performCommand(line);
        return last(p);
    }

    protected <E extends Event> E call(E event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    protected void useItemInHand(Player p) { call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, p.getInventory().getItemInMainHand())); }

    protected PlayerInteractEntityEvent rightClick(Player p, Entity e) { return call(new PlayerInteractEntityEvent(p, e, EquipmentSlot.HAND)); }

    /** A click on a slot of the menu the player has open. */
    protected InventoryClickEvent click(Player p, int slot) {
        var view = p.getOpenInventory();
        return call(new InventoryClickEvent(view, view.getTopInventory(), slot));
    }

    protected static Location at(World w, double x, double y, double z) { return new Location(w, x, y, z); }

    /**
     * A ready arena "a" of mode 1x2 in its own world "aw": red spawn at (10,64,0) and shulker at (12,64,0), blue at
     * (-10,64,0) and (-12,64,0), pregame at (0,64,20); set up by the admin through /sra.
     */
    protected World arena(Player admin) {
        World w = new WorldCreator("aw").createWorld();
        admin.teleport(at(w, 0, 64, 0));
        run(admin, "sra create a 1x2");
        setup(admin, at(w, 10, 64, 0), "spawn red");
        setup(admin, at(w, 12, 64, 0), "shulker red");
        setup(admin, at(w, -10, 64, 0), "spawn blue");
        setup(admin, at(w, -12, 64, 0), "shulker blue");
        setup(admin, at(w, 0, 64, 20), "pregame");
        return w;
    }

    protected String setup(Player admin, Location where, String what) {
        admin.teleport(where);
        return run(admin, "sra setup a " + what);
    }

    protected GameInstance game() { return plugin.arenas().byName("a"); }

    /** Two players join arena "a" (red and blue); the game starts by itself and the countdown runs out. */
    protected List<Player> startGame() {
        Player red = server.connect("Red"), blue = server.connect("Blue");
        run(red, "sr join a");
        run(red, "sr team red");
        run(blue, "sr join a");
        run(blue, "sr team blue");
        server.tick(20 * plugin.getConfig().getInt("game.countdown-seconds") + 1);
        assertEquals(GameInstance.State.RUNNING, game().state());
        return List.of(red, blue);
    }
}
