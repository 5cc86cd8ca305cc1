/*
 * Covers a running game on arena "a": kills and deaths, respawn, elimination once a team's shulker
 * is gone, kill and death stats, and quitting and coming back. play builds the arena and starts a
 * 1x2 game, keeping Red and Blue in fields. hit fires a damage event and returns whether it was
 * cancelled; the tests read a cancelled hit as a lethal hit taken over by the game. top asks the
 * stats store for a column through a callback and ticks twice, so the callback has filled the list
 * before it is returned.
 */
package ink.myata.shulkerrush;

import static org.junit.jupiter.api.Assertions.*;

import ink.myata.shulkerrush.arena.TeamColor;
import ink.myata.shulkerrush.game.GameInstance.State;
import ink.myata.shulkerrush.lobby.LobbyItems;
import ink.myata.shulkerrush.stats.StatsStore.Entry;
import ink.myata.shulkerrush.util.Items;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.junit.jupiter.api.Test;

class PlayerLifeTest extends PluginTest {

    World w;
    Player admin, red, blue;

    void play() {
        admin = op("Admin");
        w = arena(admin);
        var ps = startGame();
        red = ps.get(0);
        blue = ps.get(1);
    }

    boolean hit(Player from, Player to, double damage) { return call(new EntityDamageByEntityEvent(from, to, damage)).isCancelled(); }

    List<Entry> top(String column) {
        List<Entry> out = new ArrayList<>();
        plugin.stats().top(column, 10, out::addAll);
        server.tick(2);
        return out;
    }

    int cfg(String key) { return plugin.getConfig().getInt("game." + key); }

    /**
     * The state expected after a respawn or rejoin: survival, standing exactly on the red spawn
     * set at (10,64,0), holding a wooden sword, and counted as playing.
     */
    void inGameAtRedSpawn(Player p) {
        assertEquals(GameMode.SURVIVAL, p.getGameMode());
        assertEquals(at(w, 10, 64, 0), p.getLocation());
        assertTrue(p.getInventory().contains(Material.WOODEN_SWORD));
        assertTrue(game().isPlaying(p));
    }

    @Test
    void killMakesSpectatorGivesSoulCountsAndRespawnsWithKit() {
        play();
        // 19 damage leaves Red alive and the event goes through. At 20 the game cancels the hit
        // and makes Red a spectator instead, giving Blue one soul.
        assertFalse(hit(blue, red, 19));
        assertEquals(GameMode.SURVIVAL, red.getGameMode());
        assertTrue(hit(blue, red, 20));
        assertEquals(GameMode.SPECTATOR, red.getGameMode());
        assertEquals(1, game().souls(blue.getUniqueId()));
        assertEquals(List.of(new Entry("Blue", 1)), top("kills"));
        assertEquals(List.of(new Entry("Red", 1)), top("deaths"));
        // Clearing the inventory means the sword found after respawn proves the kit was handed out
        // again.
        red.getInventory().clear();
        // Five ticks before respawn-ticks have passed Red is still a spectator; on the following
        // tick Red is back in play.
        server.tick(cfg("respawn-ticks") - 5);
        assertEquals(GameMode.SPECTATOR, red.getGameMode());
        server.tick();
        inGameAtRedSpawn(red);
    }

    @Test
    void deathWithoutShulkerEliminatesAndLastTeamWins() {
        play();
        // Losing the shulker alone does not end the game. Red's next death, now with no respawn,
        // eliminates red and leaves Blue's team as the winner.
        game().onShulkerDestroyed(game().data(TeamColor.RED));
        assertEquals(State.RUNNING, game().state());
        assertTrue(hit(blue, red, 20));
        assertEquals(GameMode.SPECTATOR, red.getGameMode());
        assertEquals(State.ENDING, game().state());
        assertTrue(said(blue).contains("Победила команда Синие!"));
    }

    @Test
    void eliminatedPlayerIsTakenToTheSpectatorPoint() {
        play();
        // The spectator point is set mid-game; an eliminated player is moved exactly there.
        setup(admin, at(w, 0, 90, 40), "spectator");
        game().onShulkerDestroyed(game().data(TeamColor.RED));
        hit(blue, red, 20);
        assertEquals(at(w, 0, 90, 40), red.getLocation());
    }

    @Test
    void shulkerLostDuringRespawnWaitEliminatesAtOnce() {
        play();
        // Red is waiting to respawn when the shulker goes, and that alone eliminates Red and ends
        // the game.
        hit(blue, red, 20);
        game().onShulkerDestroyed(game().data(TeamColor.RED));
        assertFalse(game().isPlaying(red));
        assertEquals(State.ENDING, game().state());
    }

    @Test
    void onlyAPlayingEnemyEarnsTheKillAndOnlyPlayersInGameAreSaved() {
        play();
        // The admin is not in the game. The lethal hit still kills Red and counts a death, but
        // earns no soul and no kill, and Blue's hit on the admin is not cancelled.
        assertTrue(hit(admin, red, 25));
        assertEquals(GameMode.SPECTATOR, red.getGameMode());
        assertEquals(0, game().souls(admin.getUniqueId()));
        assertEquals(List.of(), top("kills"));
        assertEquals(List.of(new Entry("Red", 1)), top("deaths"));
        assertFalse(hit(blue, admin, 25));
    }

    @Test
    void aTeammateKillGivesNoSoulAndNoKill() {
        arena(admin = op("Admin"));
        // Mode 2x2 lets Ann and Bob share red while Carl joins alone; the countdown their joins
        // start then runs out.
        run(admin, "sra setup a mode 2x2");
        Player ann = server.connect("Ann"), bob = server.connect("Bob");
        for (Player p : List.of(ann, bob)) { run(p, "sr join a"); run(p, "sr team red"); }
        run(server.connect("Carl"), "sr join a");
        server.tick(20 * cfg("countdown-seconds") + 1);
        // A lethal hit between teammates still counts as Bob's death but gives Ann no soul and no
        // kill.
        assertTrue(hit(ann, bob, 20));
        assertEquals(0, game().souls(ann.getUniqueId()));
        assertEquals(List.of(), top("kills"));
        assertEquals(List.of(new Entry("Bob", 1)), top("deaths"));
    }

    @Test
    void quitAndBackInTimeReturnsToGame() {
        play();
        server.disconnect(red);
        // Red returns one second before rejoin-seconds run out. Reconnecting under the same name
        // puts the new Player back at the red spawn and in play. Forty more ticks pass the
        // deadline without ending the game.
        server.tick(20 * cfg("rejoin-seconds") - 20);
        Player back = server.connect("Red");
        inGameAtRedSpawn(back);
        server.tick(40);
        assertEquals(State.RUNNING, game().state());
        assertTrue(said(blue).contains("Red вернулся в игру!"));
    }

    @Test
    void notBackInTimeIsEliminatedOtherTeamWinsAndOnReturnIsInTheHub() {
        play();
        server.disconnect(red);
        // One tick before the rejoin deadline the game still runs; on the deadline tick Red is
        // eliminated and Blue's team wins.
        server.tick(20 * cfg("rejoin-seconds") - 1);
        assertEquals(State.RUNNING, game().state());
        server.tick();
        assertEquals(State.ENDING, game().state());
        assertTrue(said(blue).contains("Red не вернулся и выбывает!"));
        assertTrue(said(blue).contains("Победила команда Синие!"));
        // Coming back after elimination lands Red in the hub with the lobby selector and no arena
        // binding.
        Player back = server.connect("Red");
        assertNull(plugin.arenas().byPlayer(back));
        assertTrue(Items.hasTag(back.getInventory().getItem(LobbyItems.SELECTOR_SLOT), "lobby_selector"));
    }

    @Test
    void quitInLobbyLeavesArena() {
        arena(op("Admin"));
        Player p = server.connect("P");
        run(p, "sr join a");
        // Quitting before the game starts removes the player from the lobby at once, so a
        // reconnect under the same name is bound to no arena.
        server.disconnect(p);
        assertFalse(game().isInLobby(p.getUniqueId()));
        assertNull(plugin.arenas().byPlayer(server.connect("P")));
    }
}
