/*
 * Checks a team's shulker in a started arena game by firing Bukkit events at it, then reading back
 * its name, validity and location, the holder's inventory and the chat lines players receive.
 * hearts counts the remaining hearts as the length of the first child text of the shulker's custom
 * name. hit also asserts that the player's hit is cancelled. pick puts the picker item in hotbar
 * slot 2 and right-clicks the shulker with it. Each test calls op, arena and startGame of the
 * shared base class before acting.
 */
package ink.myata.shulkerrush;

import static org.junit.jupiter.api.Assertions.*;

import ink.myata.shulkerrush.arena.TeamColor;
import ink.myata.shulkerrush.game.TeamData;
import ink.myata.shulkerrush.stats.StatsStore;
import ink.myata.shulkerrush.util.Items;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.TextComponent;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.entity.Shulker;
import org.bukkit.entity.Villager;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ShulkerTest extends PluginTest {

    /** The red (remaining) hearts in the shulker's name. */
    static int hearts(Shulker s) { return ((TextComponent) s.customName().children().get(0)).content().length(); }

    /**
     * An enemy hit still costs a heart although the event is cancelled, so the hearts live in the
     * name and not in the entity's health.
     */
    void hit(Player p, Shulker s) { assertTrue(call(new EntityDamageByEntityEvent(p, s, 3)).isCancelled()); }

    void pick(Player p, Shulker s) {
        // Slot 2 is also where the shop puts a bought picker, as the third test shows, so both
        // ways of getting one hold it in the same slot.
        p.getInventory().setItem(2, Items.shulkerPicker());
        p.getInventory().setHeldItemSlot(2);
        rightClick(p, s);
    }

    @Test
    void enemyHitsTakeHeartsUntilTheShulkerIsDestroyed() {
        arena(op("Admin"));
        List<Player> ps = startGame();
        Player red = ps.get(0), blue = ps.get(1);
        Shulker s = game().data(TeamColor.RED).shulker;
        // Seven hearts at start; one enemy hit takes one, so the six hits of the loop bring it to
        // zero and remove the shulker.
        assertEquals(7, hearts(s));
        hit(blue, s);
        assertEquals(6, hearts(s));
        for (int i = 0; i < 6; i++) hit(blue, s);
        assertFalse(s.isValid());
        List<StatsStore.Entry> top = new ArrayList<>();
        // top reports through a callback, and the two ticks below give it time to deliver before
        // the list is compared.
        plugin.stats().top("shulkers", 10, top::addAll);
        server.tick(2);
        assertEquals(List.of(new StatsStore.Entry("Blue", 1)), top);
        // With its shulker gone, a lethal hit turns red into a spectator who is no longer playing.
        call(new EntityDamageByEntityEvent(blue, red, 100));
        assertEquals(GameMode.SPECTATOR, red.getGameMode());
        assertFalse(game().isPlaying(red));
    }

    @Test
    void ownTeamOutsidersAndOtherDamageLeaveTheShulkerWhole() {
        Player admin = op("Admin");
        World w = arena(admin);
        Player red = startGame().get(0);
        Shulker s = game().data(TeamColor.RED).shulker;
        hit(red, s);
        // A teammate's hit only draws a warning, and an outsider's hit and damage without an
        // attacker are cancelled too, so the count stays at 7.
        assertEquals("Это шалкер твоей команды — защищай его!", last(red));
        hit(admin, s);
        assertTrue(call(new EntityDamageEvent(s, 3)).isCancelled());
        assertEquals(7, hearts(s));
        // A shulker spawned outside the game takes damage normally, so the guard is tied to team
        // shulkers and not to the entity type.
        assertFalse(call(new EntityDamageEvent(w.spawn(at(w, 3, 64, 3), Shulker.class, null), 3)).isCancelled());
    }

    @Test
    void boughtPickerMovesTheOwnShulker() {
        Player admin = op("Admin");
        World w = arena(admin);
        setup(admin, at(w, 0, 64, 5), "shop");
        List<Player> ps = startGame();
        Player red = ps.get(0);
        TeamData d = game().data(TeamColor.RED);
        Shulker old = d.shulker;
        // Six amethyst shards are enough to buy the picker at slot 13 of the shop villager's menu.
        red.getInventory().addItem(new ItemStack(Material.AMETHYST_SHARD, 6));
        rightClick(red, w.getEntitiesByClass(Villager.class).get(0));
        click(red, 13);
        red.getInventory().setHeldItemSlot(2);
        assertTrue(Items.hasTag(red.getInventory().getItemInMainHand(), "shulker_picker"));
        // Right-clicking the own shulker with the picker cancels the interaction, removes the
        // entity and leaves a red shulker box in the hand.
        assertTrue(rightClick(red, old).isCancelled());
        assertFalse(old.isValid());
        ItemStack box = red.getInventory().getItemInMainHand();
        assertEquals(Material.RED_SHULKER_BOX, box.getType());
        // Placing the box is cancelled as a block, but the shulker comes back centred on that
        // block: block 5, 64, 5 gives 5.5, 64, 5.5.
        assertTrue(call(new BlockPlaceEvent(w.getBlockAt(5, 64, 5), box, red)).isCancelled());
        assertFalse(red.getInventory().contains(Material.RED_SHULKER_BOX));
        assertEquals(at(w, 5.5, 64, 5.5), d.shulker.getLocation());
        // The moved shulker is still guarded and loses one heart per enemy hit.
        hit(ps.get(1), d.shulker);
        assertEquals(6, hearts(d.shulker));
    }

    @Test
    void enemyCantPickBoxCantDropAndItReturnsWhenTheCarrierDiesQuitsOrLeaves() {
        Player admin = op("Admin"), red2 = server.connect("Red2");
        World w = arena(admin);
        // A 2x2 mode lets Red2 join red as well, so a second red carrier is left after red
        // disconnects.
        run(admin, "sra setup a mode 2x2");
        run(red2, "sr join a");
        run(red2, "sr team red");
        List<Player> ps = startGame();
        Player red = ps.get(0), blue = ps.get(1);
        TeamData d = game().data(TeamColor.RED);
        // An enemy's pick is refused with a message, and the shulker stays in the world.
        pick(blue, d.shulker);
        assertEquals("Забрать можно только шалкера своей команды.", last(blue));
        assertTrue(d.shulker.isValid());
        pick(red, d.shulker);
        // While the box is carried, the team's shulker field is null.
        assertNull(d.shulker);
        ItemStack box = red.getInventory().getItemInMainHand();
        assertTrue(call(new PlayerDropItemEvent(red, w.dropItem(red.getLocation(), box))).isCancelled());
        // The carrier's death puts the shulker back at 12.5, 64, 0.5, the spot each later return
        // also uses, and takes the box from the inventory.
        call(new EntityDamageEvent(red, 100));
        assertEquals(at(w, 12.5, 64, 0.5), d.shulker.getLocation());
        assertFalse(red.getInventory().contains(Material.RED_SHULKER_BOX));
        server.tick(101);
        pick(red, d.shulker);
        assertNull(d.shulker);
        // Disconnecting and leaving with /sr leave return the carried shulker to the same spot as
        // a death does.
        server.disconnect(red);
        assertEquals(at(w, 12.5, 64, 0.5), d.shulker.getLocation());
        pick(red2, d.shulker);
        assertNull(d.shulker);
        run(red2, "sr leave");
        assertNotNull(d.shulker, "carrier left the game: shulker not back");
        assertEquals(at(w, 12.5, 64, 0.5), d.shulker.getLocation());
    }
}
