/*
 * Drives the /sra admin command and the /sr player command through the mock server. It checks
 * exact reply strings, the arena files written in the plugin folder, and the state read back after
 * a reload. The arena(admin) setup gives a ready arena "a" in world "aw", mode 1x2, with red and
 * blue spawn and shulker points, as the list and info output here show. Other tests cover deleting
 * during a game, the global hub, the selector NPC, config reload, tab completion and the refusal
 * messages.
 */
package ink.myata.shulkerrush;

import static org.junit.jupiter.api.Assertions.*;

import ink.myata.shulkerrush.arena.ArenaDef;
import ink.myata.shulkerrush.arena.TeamColor;
import ink.myata.shulkerrush.game.GameInstance;
import ink.myata.shulkerrush.lobby.GameSelectMenu;
import ink.myata.shulkerrush.lobby.LobbyItems;
import ink.myata.shulkerrush.shop.NpcManager;
import ink.myata.shulkerrush.shop.ShopListener;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.junit.jupiter.api.Test;

class AdminCommandTest extends PluginTest {

    /**
     * Calls the registered completer directly, with the command name as the alias, so no client is
     * needed.
     */
    List<String> tab(CommandSender s, String cmd, String... args) {
        var c = plugin.getCommand(cmd);
        return c.getTabCompleter().onTabComplete(s, c, cmd, args);
    }

    /**
     * Resolves a path in the plugin data folder, where the arena files and config files are
     * written.
     */
    Path file(String name) { return new File(plugin.getDataFolder(), name).toPath(); }

    @Test
    void createWritesArenaFileInAdminsWorld() {
        Player admin = op("Admin");
        admin.teleport(at(new WorldCreator("aw").createWorld(), 0, 64, 0));
        assertEquals("[SR] арена 'Big' создана в мире aw, режим 2x4", run(admin, "sra create Big 2x4"));
        // A fresh ArenaDef reads the YAML straight from disk instead of the plugin's cached
        // arenas, proving the data was saved.
        ArenaDef d = new ArenaDef(file("arenas").toFile(), "Big");
        d.load();
        assertEquals("aw", d.worldName());
        assertEquals("2x4", d.mode().id());
    }

    @Test
    void setupPointsAreSavedAndReadBack() {
        Player admin = op("Admin");
        World w = arena(admin);
        // Green isn't a team of mode 1x2, so its shulker point is refused until the mode changes.
        assertEquals("[SR] цвет должен входить в режим: red, blue", setup(admin, at(w, 5, 64, 5), "shulker green"));
        setup(admin, at(w, 3, 65, 3), "spawner gold");
        setup(admin, at(w, 4, 64, 4), "spawner iron");
        setup(admin, at(w, 1, 64, 1), "shop");
        setup(admin, at(w, 2, 64, 2), "upgrader");
        setup(admin, at(w, 6, 64, 6), "tp");
        setup(admin, at(w, 0, 80, 0), "spectator");
        // Switching to 1x3 keeps the red and blue points already set and admits green.
        setup(admin, at(w, 0, 64, 0), "mode 1x3");
        // Green gets only a spawn and no shulker, which is why info reports the arena as not ready
        // at the end.
        setup(admin, at(w, 5, 64, 5), "spawn green");
        // Clears the tp NPC placed above, hence the empty tpNpcs list.
        assertEquals("[SR] очищено.", setup(admin, at(w, 0, 64, 0), "clear tp"));
        // Reloading makes every value below come from the saved file.
        run(admin, "sra reload");
        ArenaDef d = plugin.arenas().get("a");
        assertEquals("1x3", d.mode().id());
        assertEquals(at(w, 5, 64, 5), d.teamSpawns().get(TeamColor.GREEN));
        // Red's spawn was never set here and keeps the point from the arena setup.
        assertEquals(at(w, 10, 64, 0), d.teamSpawns().get(TeamColor.RED));
        // Spawners keep their setup order, so gold, added first, is at index 0.
        assertEquals(new ArenaDef.SpawnerPoint(ArenaDef.SpawnerType.GOLD, at(w, 3, 65, 3)), d.spawners().get(0));
        assertEquals(List.of(at(w, 1, 64, 1)), d.shopNpcs());
        assertEquals(List.of(at(w, 2, 64, 2)), d.upgraderNpcs());
        assertEquals(List.of(), d.tpNpcs());
        assertEquals(at(w, 0, 80, 0), d.spectator());
        assertEquals("  не готова: у команды GREEN задан только спавн или только шалкер", run(admin, "sra info a"));
    }

    @Test
    void listAndInfoShowReadinessOrReason() {
        Player admin = op("Admin");
        assertEquals("[SR] арен нет.", run(admin, "sra list"));
        arena(admin);
        run(admin, "sra create b 1x2");
        // Clears earlier replies, so said returns only the list output.
        admin.messages().clear();
        run(admin, "sra list");
        // Arena b has no team points, so 0 of its 2 teams count as set up.
        assertEquals("• a [1x2] мир=aw ✔\n• b [1x2] мир=aw ✖ настроено команд: 0 из 2 (нужны spawn+shulker всем)\n", said(admin));
        admin.messages().clear();
        run(admin, "sra info a");
        assertEquals("Арена a [1x2] мир=aw\n  RED: spawn=true shulker=true\n  BLUE: spawn=true shulker=true\n"
                + "  спавнеров=0 магазинов=0 улучшателей=0 pregame=true\n  готова ✔\n", said(admin));
    }

    @Test
    void deleteStopsGameAndRemovesFile() {
        Player admin = op("Admin");
        arena(admin);
        List<Player> players = startGame();
        // Deleting a running arena also stops its game.
        assertEquals("[SR] удалено.", run(admin, "sra delete a"));
        assertFalse(Files.exists(file("arenas/a.yml")));
        assertNull(plugin.arenas().get("a"));
        assertTrue(plugin.arenas().running().isEmpty());
        for (Player p : players) {
            // Each player is sent back to the default world and unbound from the arena.
            assertEquals("world", p.getWorld().getName());
            assertNull(plugin.arenas().byPlayer(p));
        }
    }

    @Test
    void hubIsSavedAndLeavingOrJoiningPlayersGoThereWithCompass() throws Exception {
        Player admin = op("Admin");
        arena(admin);
        Player early = server.connect("Early");
        server.tick();
        // Before a hub exists, joining players get no selector compass.
        assertNull(early.getInventory().getItem(LobbyItems.SELECTOR_SLOT));
        Location hub = at(new WorldCreator("hub").createWorld(), 1, 70, 2);
        admin.teleport(hub);
        assertEquals("[SR] глобальное лобби установлено.", run(admin, "sra setlobby"));
        // Restarting the plugin proves the hub location was saved, not only held in memory.
        server.disablePlugin();
        plugin = (ShulkerRushPlugin) server.enablePlugin();
        Player p = server.connect("P");
        assertEquals("world", p.getWorld().getName());
        // The player first arrives in the default world and is moved to the hub only after a tick.
        server.tick();
        assertEquals(hub, p.getLocation());
        assertEquals(Material.COMPASS, p.getInventory().getItem(LobbyItems.SELECTOR_SLOT).getType());
        Player red = startGame().get(0);
        assertEquals("aw", red.getWorld().getName());
        // Leaving a game also sends the player to the hub with the compass.
        run(red, "sr leave");
        assertEquals(hub, red.getLocation());
        assertEquals(Material.COMPASS, red.getInventory().getItem(LobbyItems.SELECTOR_SLOT).getType());
    }

    @Test
    void selectorNpcOpensGameListAndIsCleared() {
        Player admin = op("Admin");
        World w = admin.getWorld();
        admin.teleport(at(w, 3.2, 64, 7.9));
        run(admin, "sra selector");
        // Placing the selector a second time leaves a single villager.
        assertEquals("[SR] NPC выбора игры установлен (ПКМ — меню арен).", run(admin, "sra selector"));
        List<Villager> vs = w.getEntitiesByClass(Villager.class);
        assertEquals(1, vs.size());
        // The NPC is centred on the admin's block: 3.2 falls in block 3 and becomes 3.5, and 7.9
        // falls in block 7 and becomes 7.5.
        assertEquals(at(w, 3.5, 64, 7.5), vs.get(0).getLocation());
        Player p = server.connect("P");
        // The click is cancelled, and the game menu opens instead of the villager's own screen.
        assertTrue(rightClick(p, vs.get(0)).isCancelled());
        assertEquals(GameSelectMenu.TITLE, p.getOpenInventory().title());
        assertEquals("[SR] NPC выбора игры убраны.", run(admin, "sra selector clear"));
        assertTrue(w.getEntitiesByClass(Villager.class).isEmpty());
    }

    @Test
    void reloadPicksUpEditedShopAndConfig() throws Exception {
        Player admin = op("Admin");
        World w = arena(admin);
        setup(admin, at(w, 5, 64, 5), "shop");
        // Replaces the whole shop with a single furnace item, which the reload must pick up.
        Files.writeString(file("shop.yml"), "items:\n  furnace:\n    material: FURNACE\n    price: 2\n");
        Path cfg = file("config.yml");
        // Shortens the countdown from 30 to 2 seconds, so 41 ticks (40 for two seconds, plus one)
        // reach RUNNING.
        Files.writeString(cfg, Files.readString(cfg).replace("countdown-seconds: 30", "countdown-seconds: 2"));
        assertEquals("[SR] конфиги перезагружены (config.yml, shop.yml, upgrades.yml, арены).", run(admin, "sra reload"));
        Player red = server.connect("Red"), blue = server.connect("Blue");
        run(red, "sr join a");
        run(blue, "sr join a");
        server.tick(41);
        assertEquals(GameInstance.State.RUNNING, game().state());
        // The shop NPC is found by its stored role rather than by its name.
        Villager shop = w.getEntitiesByClass(Villager.class).stream().filter(v -> "shop".equals(NpcManager.roleOf(plugin, v))).findFirst().orElseThrow();
        rightClick(red, shop);
        var top = red.getOpenInventory().getTopInventory();
        assertEquals(ShopListener.TITLE, top.title());
        assertEquals(Material.FURNACE, top.getItem(0).getType());
        // Only the one configured item fills the shop; slot 1 stays empty.
        assertNull(top.getItem(1));
    }

    @Test
    void tabCompletesSubcommandsArenasAndSteps() {
        Player admin = op("Admin");
        arena(admin);
        // Suggestions are filtered by the typed prefix and keep their declared order.
        assertEquals(List.of("setup", "setlobby", "selector"), tab(admin, "sra", "se"));
        assertEquals(List.of("a"), tab(admin, "sra", "setup", ""));
        // Matching ignores case: "Sp" still finds spawn, spawner and spectator.
        assertEquals(List.of("spawn", "spawner", "spectator"), tab(admin, "sra", "setup", "a", "Sp"));
        assertEquals(List.of("iron", "gold", "crystal"), tab(admin, "sra", "setup", "a", "spawner", ""));
        assertEquals(List.of("shulkers"), tab(admin, "sra", "top", "s"));
        Player p = server.connect("P");
        assertEquals(List.of("join", "team", "leave", "list", "start", "stop"), tab(p, "sr", ""));
        // Team suggestions are empty until the player has joined an arena; afterwards they list
        // that arena's teams.
        assertEquals(List.of(), tab(p, "sr", "team", ""));
        run(p, "sr join a");
        assertEquals(List.of("red", "blue"), tab(p, "sr", "team", ""));
        // The arena name also matches regardless of case.
        assertEquals(List.of("a"), tab(p, "sr", "start", "A"));
    }

    @Test
    void refusalsOfCreateAndOtherSubcommands() {
        List<String> out = new ArrayList<>();
        // A console sender that records each reply as plain text; create is refused for it because
        // the arena's world is taken from the sender.
        server.dispatchCommand(new ConsoleCommandSender() {
            @Override public void sendMessage(Component m) { out.add(plain(m)); }
        }, "sra create c 1x2");
        assertEquals(List.of("[SR] только для игроков (мир берётся из твоего)"), out);
        Player admin = op("Admin");
        arena(admin);
        assertEquals("[SR] /sra create <name> <mode>  (например 2x8)", run(admin, "sra create b"));
        // The duplicate check ignores case, so "A" clashes with "a".
        assertEquals("[SR] арена уже есть", run(admin, "sra create A 2x4"));
        // The refused duplicate left arena a unchanged and still valid.
        assertNull(plugin.arenas().get("a").validate());
        // Each bad mode gets the SxC format message; the mode is passed as the failure message to
        // show which one failed.
        for (String m : List.of("1x1", "9x2", "2x")) assertTrue(run(admin, "sra create b " + m).startsWith("[SR] режим: SxC"), m);
        assertEquals("[SR] неизвестная подкоманда", run(admin, "sra foo"));
        assertEquals("[SR] нет такой арены", run(admin, "sra setup zz spawn red"));
        assertEquals("[SR] нет такой арены", run(admin, "sra delete zz"));
        Player p = server.connect("P");
        assertEquals("[SR] нет прав", run(p, "sra create x 1x2"));
        // After the refusals only arena a exists, and no file was written for c.
        assertEquals(List.of("a"), plugin.arenas().names());
        assertFalse(Files.exists(file("arenas/c.yml")));
    }

    @Test
    void badSetupStepsAreRefusedAndNothingSaved() throws Exception {
        Player admin = op("Admin");
        arena(admin);
        // Snapshot of the arena file; the final assertion proves none of the refused steps rewrote
        // it.
        String before = Files.readString(file("arenas/a.yml"));
        assertTrue(run(admin, "sra setup a").startsWith("[SR] /sra setup <name>"));
        assertEquals("[SR] тип: iron/gold/crystal", run(admin, "sra setup a spawner diamond"));
        assertEquals("[SR] режим SxC (например 2x8)", run(admin, "sra setup a mode 3"));
        assertEquals("[SR] clear <spawners|shops|upgraders|tp>", run(admin, "sra setup a clear all"));
        assertEquals("[SR] неизвестный параметр setup", run(admin, "sra setup a door"));
        assertEquals(before, Files.readString(file("arenas/a.yml")));
    }
}
