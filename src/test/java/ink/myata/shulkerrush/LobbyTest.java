/*
 * Exercises the pre-game side of the arena plug-in: listing arenas, joining, picking a team
 * through the selector item and its wool menu, leaving, forced start and stop, and the hub's
 * game-selector menu. Each test builds arena "a" with the inherited arena helper. It then drives
 * players with run, call, click and server.tick. Finally it reads the game state, the tab-list
 * teams on the main scoreboard and the plain text of the messages players were sent. The static
 * helpers read the open menu's top inventory and flatten item lore into newline-joined text, so
 * assertions can use contains.
 */
package ink.myata.shulkerrush;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ink.myata.shulkerrush.arena.TeamColor;
import ink.myata.shulkerrush.game.GameInstance.State;
import ink.myata.shulkerrush.lobby.GameSelectMenu;
import ink.myata.shulkerrush.lobby.LobbyItems;
import ink.myata.shulkerrush.lobby.TeamSelectMenu;
import ink.myata.shulkerrush.util.Items;

import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class LobbyTest extends PluginTest {

    /**
     * Reads from the top inventory of whatever view the player has open, so it means a menu slot
     * only after a menu was opened; an empty slot gives null.
     */
    static ItemStack cell(Player p, int slot) { return p.getOpenInventory().getTopInventory().getItem(slot); }

    /**
     * Expects an item with meta and lore, since a null lore list would throw when iterated; each
     * line ends with a newline, so contains can match text within any one line.
     */
    static String lore(ItemStack it) {
        StringBuilder sb = new StringBuilder();
        for (var c : it.getItemMeta().lore()) sb.append(plain(c)).append('\n');
        return sb.toString();
    }

    /**
     * A missing team reads as an empty set, so an assertion after leaving passes whether the entry
     * or the whole team was removed.
     */
    static Set<String> tab(String team) {
        var t = Bukkit.getScoreboardManager().getMainScoreboard().getTeam(team);
        return t == null ? Set.of() : t.getEntries();
    }

    /**
     * Returns the op named Admin after arena "a" is built, for tests that need the admin again.
     */
    Player admin() {
        Player admin = op("Admin");
        arena(admin);
        return admin;
    }

    /** Another ready arena of mode 1x2, every point where the admin stands. */
    void arenaHere(Player admin, String name) {
        run(admin, "sra create " + name + " 1x2");
        // Spawn and shulker for each colour of 1x2, then pregame: the set that lets arena b accept
        // joins, unlike b in other tests, which is created but never set up.
        for (String s : List.of("spawn red", "shulker red", "spawn blue", "shulker blue", "pregame")) run(admin, "sra setup " + name + " " + s);
    }

    @Test
    void listShowsArenasWithModeAndState() {
        Player admin = op("Admin");
        assertTrue(run(admin, "sr list").contains("арен нет"));
        arena(admin);
        run(admin, "sra create b 2x4");
        startGame();
        admin.messages().clear();
        run(admin, "sr list");
        // Arena a reads RUNNING because startGame ran its countdown out, while b was created with
        // mode 2x4 and never started. Clearing messages first makes said hold only the list, one
        // line per arena.
        assertEquals("• a [1x2] — RUNNING\n• b [2x4] — WAITING\n", said(admin));
        assertEquals("[SR] неизвестная подкоманда", run(admin, "sr foo"));
    }

    @Test
    void joinGoesToPregameWithTeamSelectorAndStartsAtHalfCapacity() {
        Player admin = op("Admin");
        World w = arena(admin);
        // Mode 3x2 gives two teams of three, so six places. The first two joins leave the game
        // WAITING, and the third join, by C, moves it to COUNTDOWN.
        run(admin, "sra setup a mode 3x2");
        Player a = server.connect("A"), b = server.connect("B");
        assertTrue(run(a, "sr join a").startsWith("Ты зашёл на арену a [3x2]"));
        // Joining teleports the player to the pregame point set at (0,64,20) and puts the team
        // selector in slot 0.
        assertEquals(at(w, 0, 64, 20), a.getLocation());
        assertTrue(Items.hasTag(a.getInventory().getItem(0), "team_selector"));
        run(b, "sr join a");
        assertEquals(State.WAITING, game().state());
        run(server.connect("C"), "sr join a");
        assertEquals(State.COUNTDOWN, game().state());
    }

    @Test
    void joinRefusesUnknownUnreadyAndRunningArenas() {
        // b exists but has no points set, so joining it is refused as not ready; a is refused
        // because its game is running.
        run(admin(), "sra create b 1x2");
        startGame();
        Player p = server.connect("P");
        assertEquals("[SR] /sr join <arena>", run(p, "sr join"));
        assertEquals("[SR] нет такой арены", run(p, "sr join zz"));
        assertTrue(run(p, "sr join b").startsWith("[SR] арена не готова: "));
        assertEquals("Игра на этой арене уже идёт.", run(p, "sr join a"));
        // A refused join leaves no arena binding and does not move the player out of the hub
        // world.
        assertNull(plugin.arenas().byPlayer(p));
        assertEquals("world", p.getWorld().getName());
    }

    @Test
    void teamSelectorOpensMenuAndWoolPicksTeam() {
        admin();
        Player p = server.connect("P");
        run(p, "sr join a");
        // The selector sits in slot 0, which is the held slot right after joining, so using the
        // main hand opens the team menu.
        useItemInHand(p);
        assertEquals(TeamSelectMenu.TITLE, p.getOpenInventory().title());
        assertEquals(Material.BLUE_WOOL, cell(p, 1).getType());
        // The click is cancelled so the wool stays in the menu, yet it still assigns blue; the
        // lore of the same slot then marks it as the player's own team.
        assertTrue(click(p, 1).isCancelled());
        assertEquals(TeamColor.BLUE, game().teamOf(p));
        assertTrue(lore(cell(p, 1)).contains("Твоя команда"));
        // Tab teams are named sr_<arena>_<colour> and list player names as entries; leaving
        // empties blue again.
        assertEquals(Set.of("P"), tab("sr_a_blue"));
        run(p, "sr leave");
        assertEquals(Set.of(), tab("sr_a_blue"));
    }

    @Test
    void eachColourOfALongArenaNameIsItsOwnTabTeam() {
        // With a 13-letter arena name, the team names grow to sr_shulkercanyon_red and
        // sr_shulkercanyon_blue; each must still be a separate team holding only its own member.
        arenaHere(op("Admin"), "shulkercanyon");
        Player eve = server.connect("Eve"), finn = server.connect("Finn");
        run(eve, "sr join shulkercanyon");
        run(eve, "sr team red");
        run(finn, "sr join shulkercanyon");
        run(finn, "sr team blue");
        assertEquals(Set.of("Eve"), tab("sr_shulkercanyon_red"));
        assertEquals(Set.of("Finn"), tab("sr_shulkercanyon_blue"));
    }

    @Test
    void teamRefusesOutsidersUnknownColoursOtherModesAndFullTeams() {
        admin();
        Player p = server.connect("P"), q = server.connect("Q");
        // Outside an arena the team command is refused before the colour is even looked at.
        assertTrue(run(p, "sr team red").startsWith("[SR] ты не на арене"));
        run(p, "sr join a");
        // A name that is not a colour gets the list of the mode's colours; a real colour outside
        // the mode, such as green in 1x2, gets a different refusal.
        assertEquals("[SR] цвет: red, blue", run(p, "sr team teal"));
        assertEquals("Этой команды нет в режиме 1x2.", run(p, "sr team green"));
        run(p, "sr team red");
        run(q, "sr join a");
        // In 1x2 each team has one place, so Q cannot take red after P and stays without a team.
        assertEquals("Команда заполнена (1).", run(q, "sr team red"));
        assertNull(game().teamOf(q));
    }

    @Test
    void leaveInGameEliminatesAndSendsToHub() {
        admin();
        List<Player> ps = startGame();
        Player red = ps.get(0);
        // Leaving a running game sends Red to the hub with the lobby selector in its slot and
        // tells Blue that Red is out; with only blue left, the game ends.
        assertEquals("[SR] ты покинул арену.", run(red, "sr leave"));
        assertEquals("world", red.getWorld().getName());
        assertTrue(Items.hasTag(red.getInventory().getItem(LobbyItems.SELECTOR_SLOT), "lobby_selector"));
        assertTrue(said(ps.get(1)).contains("Red выбывает из игры!"));
        assertEquals(State.ENDING, game().state());
        // After leaving, Red is bound to no arena, so a second leave gets the not-in-arena reply.
        assertEquals("[SR] ты не на арене", run(red, "sr leave"));
    }

    @Test
    void aPlayerWhoLeftARunningGameIsNoLongerInIt() {
        Player admin = admin();
        Player red = startGame().get(0);
        // b is set up where the admin stands, which is a's pregame point, the last place the arena
        // helper teleported to.
        arenaHere(admin, "b");
        run(red, "sr leave");
        run(red, "sr join b");
        // Red joins b while a is ending. Once a's end period passes, a resets to WAITING, and Red
        // must stay bound to b.
        server.tick(20 * plugin.getConfig().getInt("game.end-seconds"));
        assertEquals(State.WAITING, game().state());
        assertEquals(plugin.arenas().byName("b"), plugin.arenas().byPlayer(red));
    }

    @Test
    void leavingTheLobbyFreesTheTeamPlace() {
        admin();
        Player p = server.connect("P"), q = server.connect("Q");
        run(p, "sr join a");
        run(p, "sr team red");
        run(p, "sr leave");
        // Q joins after P left, so red must be free again in a 1x2 arena.
        run(q, "sr join a");
        run(q, "sr team red");
        assertEquals(TeamColor.RED, game().teamOf(q));
    }

    @Test
    void startCountsDownWithTitlesThenBegins() {
        Player admin = admin();
        run(admin, "sra setup a mode 3x2");
        Player p = server.connect("P"), q = server.connect("Q");
        run(p, "sr join a");
        run(q, "sr join a");
        run(p, "sr team red");
        run(q, "sr team blue");
        // A forced start with 3 seconds: within 60 ticks P receives only the titles 2 and 1, and
        // the game is RUNNING with Q in play.
        assertEquals("[SR] запуск арены a!", run(admin, "sr start a 3"));
        assertEquals(State.COUNTDOWN, game().state());
        server.tick(60);
        assertEquals(List.of("2", "1"), p.titles().stream().map(t -> plain(t.title())).toList());
        assertEquals(State.RUNNING, game().state());
        assertTrue(game().isPlaying(q));
    }

    @Test
    void aGameLeftWithOneTeamDuringTheCountdownEndsAsItBegins() {
        admin();
        Player p = server.connect("P"), q = server.connect("Q");
        run(p, "sr join a");
        run(q, "sr join a");
        // Q leaves during the countdown, so one team remains. After 30 seconds of ticks, the game
        // starts and ends at once, and P's team is announced as the winner.
        run(q, "sr leave");
        server.tick(20 * 30);
        assertEquals(State.ENDING, game().state());
        assertEquals("Победила команда " + game().teamOf(p).display + "!", last(p));
    }

    @Test
    void startRefusesNonOpsUnknownArenasTooFewPlayersAndStartedGames() {
        Player admin = admin(), p = server.connect("P");
        // Permission is checked before the arena name, so a non-op gets the no-rights reply even
        // for a real arena.
        assertEquals("[SR] нет прав", run(p, "sr start a"));
        assertEquals("[SR] нет такой арены", run(admin, "sr start zz"));
        run(p, "sr join a");
        // One player is below the minimum of two, so the game stays WAITING. Q's join then starts
        // the countdown by itself, which start reports as already starting.
        assertEquals("[SR] мало игроков (минимум 2)", run(admin, "sr start a"));
        assertEquals(State.WAITING, game().state());
        run(server.connect("Q"), "sr join a");
        assertEquals("[SR] игра уже запускается/идёт", run(admin, "sr start a"));
    }

    @Test
    void stopSendsEveryoneToHubAndFreesArena() {
        Player admin = admin();
        List<Player> ps = startGame();
        assertEquals("[SR] нет прав", run(ps.get(0), "sr stop a"));
        // Stop returns every player to the hub world and unbinds them. It resets a to WAITING, and
        // a can be joined again straight away.
        assertEquals("[SR] арена остановлена.", run(admin, "sr stop a"));
        for (Player p : ps) {
            assertEquals("world", p.getWorld().getName());
            assertNull(plugin.arenas().byPlayer(p));
        }
        assertEquals(State.WAITING, game().state());
        assertTrue(run(ps.get(0), "sr join a").startsWith("Ты зашёл"));
    }

    @Test
    void stopDuringCountdownCancelsIt() {
        Player admin = admin();
        run(server.connect("P"), "sr join a");
        run(server.connect("Q"), "sr join a");
        // Two joins start the countdown. After stop, 31 seconds of ticks pass and the game is
        // still WAITING, so the countdown no longer runs.
        run(admin, "sr stop a");
        server.tick(20 * 31);
        assertEquals(State.WAITING, game().state());
    }

    @Test
    void gameSelectorListsArenasRefreshesAndJoinsFreeOne() {
        run(admin(), "sra create b 1x2");
        Player p = server.connect("P");
        // sendToHub hands out the lobby items; dropping the selector is cancelled, so it cannot be
        // thrown away.
        plugin.sendToHub(p);
        assertTrue(call(new PlayerDropItemEvent(p, p.getWorld().dropItem(p.getLocation(), LobbyItems.selector()))).isCancelled());
        // Holding the selector slot makes useItemInHand use that item, which opens the game menu.
        p.getInventory().setHeldItemSlot(LobbyItems.SELECTOR_SLOT);
        useItemInHand(p);
        assertEquals(GameSelectMenu.TITLE, p.getOpenInventory().title());
        // Green marks the ready arena a with free places and gray marks b, which is not set up;
        // the lore shows players against capacity.
        assertEquals(Material.GREEN_STAINED_GLASS_PANE, cell(p, 0).getType());
        assertTrue(lore(cell(p, 0)).contains("Игроков: 0/2"));
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, cell(p, 1).getType());
        run(server.connect("Q"), "sr join a");
        // One second of ticks lets the open menu refresh, so its lore now counts Q.
        server.tick(20);
        assertTrue(lore(cell(p, 0)).contains("Игроков: 1/2"));
        // Clicking a joins P, which fills the second place and starts the countdown.
        assertTrue(click(p, 0).isCancelled());
        assertEquals(game(), plugin.arenas().byPlayer(p));
        assertEquals(State.COUNTDOWN, game().state());
    }

    @Test
    void gameSelectorRefusesRunningAndUnreadyArenas() {
        run(admin(), "sra create b 1x2");
        startGame();
        Player p = server.connect("P");
        // A right click on a block with the selector also opens the menu, without setting the held
        // slot first.
        call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, LobbyItems.selector()));
        // Red marks the running arena at 2/2. Clicking it, or the unset b, only sends a refusal,
        // and P stays unbound.
        assertEquals(Material.RED_STAINED_GLASS_PANE, cell(p, 0).getType());
        assertTrue(lore(cell(p, 0)).contains("Игроков: 2/2"));
        click(p, 0);
        assertEquals("На этой арене уже идёт игра.", last(p));
        click(p, 1);
        assertEquals("Эта арена ещё не настроена.", last(p));
        assertNull(plugin.arenas().byPlayer(p));
    }
}
