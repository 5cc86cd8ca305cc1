/*
 * Tests resource spawners, amethyst crystal spots and block rules during a game on arena "a".
 * Spawners are added with the admin's setup at chosen points, the game is started, and server.tick
 * moves time on. count sums a material across a player's inventory stacks, and dropped sums item
 * entities of that material lying in a world. Together they tell items handed to a nearby player
 * apart from items dropped on the ground.
 */
package ink.myata.shulkerrush;

import static org.junit.jupiter.api.Assertions.*;

import ink.myata.shulkerrush.arena.TeamColor;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ResourceTest extends PluginTest {

    static int count(Player p, Material m) {
        int n = 0;
        for (ItemStack it : p.getInventory().getContents()) if (it != null && it.getType() == m) n += it.getAmount();
        return n;
    }

    static int dropped(World w, Material m) {
        int n = 0;
        for (Item i : w.getEntitiesByClass(Item.class)) if (i.getItemStack().getType() == m) n += i.getItemStack().getAmount();
        return n;
    }

    @Test
    void spawnersFeedNearbyPlayersOrDropAndUpgradesSpeedThemUp() {
        Player admin = op("Admin");
        World w = arena(admin);
        setup(admin, at(w, 12, 64, 5), "spawner iron");
        setup(admin, at(w, 0, 64, 40), "spawner gold");
        Player red = startGame().get(0);
        red.teleport(at(w, 12, 64, 5));
        // The first iron lands 39 ticks after startGame returns, not 38.
        server.tick(38);
        assertEquals(0, count(red, Material.IRON_INGOT));
        server.tick(1);
        assertEquals(1, count(red, Material.IRON_INGOT));
        // After spawnerLevel is raised to 3, the next 50 ticks bring two more ingots, for a total
        // of 3.
        game().data(TeamColor.RED).spawnerLevel = 3;
        server.tick(40 + 10);
        assertEquals(3, count(red, Material.IRON_INGOT));
        server.tick(160 - 89);
        // 39 + 50 + 71 = 160 ticks after the start, one gold ingot lies on the ground, and a
        // second follows 160 ticks later. The admin, left standing on the gold spawner by setup,
        // gets none because the admin is not in the game.
        assertEquals(1, dropped(w, Material.GOLD_INGOT));
        assertEquals(0, count(admin, Material.GOLD_INGOT));
        server.tick(160);
        assertEquals(2, dropped(w, Material.GOLD_INGOT));
    }

    @Test
    void whatAFullInventoryCannotTakeIsDropped() {
        Player admin = op("Admin");
        World w = arena(admin);
        setup(admin, at(w, 12, 64, 5), "spawner iron");
        Player red = startGame().get(0);
        red.teleport(at(w, 12, 64, 5));
        // All 36 storage slots hold full stone stacks, so the ingot due within 40 ticks cannot be
        // added and is dropped instead.
        for (int i = 0; i < 36; i++) red.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        server.tick(40);
        assertEquals(0, count(red, Material.IRON_INGOT));
        assertEquals(1, dropped(w, Material.IRON_INGOT));
    }

    @Test
    void crystalsGrowInFourStagesAndYieldShardsWhenBroken() {
        Player admin = op("Admin");
        World w = arena(admin);
        setup(admin, at(w, 0, 64, 10), "spawner crystal");
        Player red = startGame().get(0);
        Block b = w.getBlockAt(0, 64, 10);
        assertEquals(Material.AIR, b.getType());
        // Growth follows crystal.stage-ticks: one stage after the start the spot holds a small
        // bud, and after three more it is a full cluster.
        int stage = plugin.getConfig().getInt("crystal.stage-ticks");
        server.tick(stage);
        assertEquals(Material.SMALL_AMETHYST_BUD, b.getType());
        server.tick(3 * stage);
        assertEquals(Material.AMETHYST_CLUSTER, b.getType());
        // Both breaks are cancelled. The admin, who is not in the game, gets nothing, while Red
        // gets three shards from the cluster and the spot turns to air.
        assertTrue(call(new BlockBreakEvent(b, admin)).isCancelled());
        assertEquals(0, count(admin, Material.AMETHYST_SHARD));
        assertTrue(call(new BlockBreakEvent(b, red)).isCancelled());
        assertEquals(3, count(red, Material.AMETHYST_SHARD));
        assertEquals(Material.AIR, b.getType());
        // Breaking air yields nothing. After one stage of regrowth the small bud gives one shard,
        // 4 − 3, so the yield follows the stage reached.
        call(new BlockBreakEvent(b, red));
        assertEquals(3, count(red, Material.AMETHYST_SHARD));
        server.tick(stage);
        assertEquals(Material.SMALL_AMETHYST_BUD, b.getType());
        call(new BlockBreakEvent(b, red));
        assertEquals(4, count(red, Material.AMETHYST_SHARD));
    }

    BlockPlaceEvent place(Player p, Block b) { return call(new BlockPlaceEvent(b, new ItemStack(Material.STONE), p)); }

    @Test
    void inAGamePlayersBreakOnlyBlocksPlayersPlaced() {
        Player admin = op("Admin");
        World w = arena(admin);
        // mine is a spot that players place on during the test; map, one level lower, is a block
        // no one placed.
        Block mine = w.getBlockAt(1, 64, 1), map = w.getBlockAt(0, 63, 0);
        // Outside a game the admin may place freely, and a lobby player can neither place nor
        // break. In a game, players may break only blocks players placed, and the admin's
        // placement in the arena world is cancelled.
        assertFalse(place(admin, mine).isCancelled());
        Player lobby = server.connect("L");
        run(lobby, "sr join a");
        assertTrue(place(lobby, mine).isCancelled());
        assertTrue(call(new BlockBreakEvent(map, lobby)).isCancelled());
        run(lobby, "sr leave");
        List<Player> ps = startGame();
        assertFalse(place(ps.get(0), mine).isCancelled());
        assertTrue(place(admin, w.getBlockAt(2, 64, 2)).isCancelled());
        assertFalse(call(new BlockBreakEvent(mine, ps.get(1))).isCancelled());
        assertTrue(call(new BlockBreakEvent(map, ps.get(0))).isCancelled());
    }
}
