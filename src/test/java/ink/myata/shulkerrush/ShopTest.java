/*
 * Tests the three NPC roles an arena can hold: item shop, upgrader and teleporter. play puts an
 * NPC of the given role at (0,64,5) through setup and starts the game. npc picks that villager by
 * asking NpcManager.roleOf for its role, so plain villagers are passed over. Tests open menus by
 * right-clicking the NPC and click slots of the top inventory. They then check the currency taken,
 * the items given and the first lore line of a slot, which shows the price.
 */
package ink.myata.shulkerrush;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import ink.myata.shulkerrush.arena.TeamColor;
import ink.myata.shulkerrush.game.TeamData;
import ink.myata.shulkerrush.shop.NpcManager;
import ink.myata.shulkerrush.shop.ShopListener;
import ink.myata.shulkerrush.shop.UpgradeListener;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ShopTest extends PluginTest {

    World w;
    Player admin;

    /** Arena "a" with an NPC of the role at (0,64,5), the game started; Red and Blue. */
    List<Player> play(String role) {
        admin = op("Admin");
        w = arena(admin);
        setup(admin, at(w, 0, 64, 5), role);
        return startGame();
    }

    Villager npc(String role) {
        // orElseThrow makes a test fail at once if no villager of the role exists.
        return w.getEntitiesByClass(Villager.class).stream().filter(v -> role.equals(NpcManager.roleOf(plugin, v))).findFirst().orElseThrow();
    }

    static ItemStack find(Player p, Material m) {
        for (ItemStack it : p.getInventory().getContents()) if (it != null && it.getType() == m) return it;
        return null;
    }

    /**
     * find returns the first matching stack, so count is that stack's amount, not a total across
     * slots.
     */
    static int count(Player p, Material m) { return find(p, m) == null ? 0 : find(p, m).getAmount(); }

    static String lore(Player p, int slot) { return plain(p.getOpenInventory().getTopInventory().getItem(slot).getItemMeta().lore().get(0)); }

    @Test
    void shopSellsShopYmlItemsForIronGoldAndCrystals() {
        Player red = play("shop").get(0);
        assertTrue(rightClick(red, npc("shop")).isCancelled());
        assertEquals(ShopListener.TITLE, red.getOpenInventory().title());
        List<Material> want = List.of(WHITE_WOOL, OAK_PLANKS, END_STONE, STONE_SWORD, IRON_SWORD, DIAMOND_SWORD, CHAINMAIL_CHESTPLATE,
                IRON_CHESTPLATE, STONE_PICKAXE, BOW, ARROW, GOLDEN_APPLE, ENDER_PEARL, SHULKER_SHELL);
        for (int i = 0; i < want.size(); i++) assertEquals(want.get(i), red.getOpenInventory().getTopInventory().getItem(i).getType());
        assertEquals("Цена: 4 железа", lore(red, 0));
        // 5 iron, 7 gold and 6 shards. Wool costs 4 iron, so the first click buys 16 wool and
        // leaves 1 iron, and the second click is refused without changing anything.
        red.getInventory().addItem(new ItemStack(IRON_INGOT, 5), new ItemStack(GOLD_INGOT, 7), new ItemStack(AMETHYST_SHARD, 6));
        click(red, 0);
        assertEquals(16, count(red, WHITE_WOOL));
        assertEquals(1, count(red, IRON_INGOT));
        click(red, 0);
        assertEquals("Не хватает: нужно 4 железа.", last(red));
        assertEquals(16, count(red, WHITE_WOOL));
        assertEquals(1, count(red, IRON_INGOT));
        // With team swordLevel 2, the swords from slots 4 and 5 use up all the gold and shards.
        // The iron sword carries sharpness 2 and the diamond sword is unbreakable.
        game().data(TeamColor.RED).swordLevel = 2;
        click(red, 4);
        click(red, 5);
        assertEquals(0, count(red, GOLD_INGOT) + count(red, AMETHYST_SHARD));
        assertEquals(2, find(red, IRON_SWORD).getEnchantmentLevel(Enchantment.SHARPNESS));
        assertTrue(find(red, DIAMOND_SWORD).getItemMeta().isUnbreakable());
    }

    @Test
    void shopIgnoresOutsidersPlainVillagersAndClicksOffItsItems() {
        Player red = play("shop").get(0);
        // An outsider's right click on the shop NPC is cancelled but opens no shop; the same click
        // on a plain villager is not cancelled at all.
        assertTrue(rightClick(admin, npc("shop")).isCancelled());
        assertNotEquals(ShopListener.TITLE, admin.getOpenInventory().title());
        assertFalse(rightClick(red, w.spawn(at(w, 3, 64, 3), Villager.class, null)).isCancelled());
        rightClick(red, npc("shop"));
        red.getInventory().setItem(5, new ItemStack(IRON_INGOT, 30));
        // Slot 15 lies past the 14 items and buys nothing; a click in the player's own inventory
        // while the shop is open is cancelled too, so the 30 iron stay.
        click(red, 15);
        var view = red.getOpenInventory();
        assertTrue(call(new InventoryClickEvent(view, red.getInventory(), 0)).isCancelled());
        assertEquals(30, count(red, IRON_INGOT));
    }

    @Test
    void editedShopYmlSurvivesRestartAndBadEntriesAreSkipped() throws Exception {
        // bad has an unknown material and odd an unknown currency, so both are skipped. sword
        // keeps only its valid sharpness:3 and, with no price given, costs 1 iron.
        Files.writeString(new File(plugin.getDataFolder(), "shop.yml").toPath(), """
                items:
                  bad: {material: NOPE}
                  odd: {material: BOW, currency: diamonds}
                  sword: {material: STONE_SWORD, enchants: ['sharpness:3', 'x', 'protection:q', 'nope:1']}
                """);
        // The restart makes the plug-in read the edited file rather than the defaults it wrote on
        // first enable.
        server.disablePlugin();
        plugin = (ShulkerRushPlugin) server.enablePlugin();
        Player red = play("shop").get(0);
        rightClick(red, npc("shop"));
        assertEquals("Цена: 1 железа", lore(red, 0));
        assertNull(red.getOpenInventory().getTopInventory().getItem(1));
        red.getInventory().addItem(new ItemStack(IRON_INGOT, 1));
        click(red, 0);
        assertEquals(3, find(red, STONE_SWORD).getEnchantmentLevel(Enchantment.SHARPNESS));
    }

    @Test
    void upgraderSellsSharpnessForSoulsAtTheShownPrice() {
        Player red = play("upgrader").get(0);
        assertTrue(rightClick(red, npc("upgrader")).isCancelled());
        assertEquals(UpgradeListener.TITLE, red.getOpenInventory().title());
        // The first sharpness level costs 2 souls. With 3 souls the purchase raises the team level
        // to 1 and enchants the wooden sword Red already holds. After one tick the menu shows the
        // next price, 4.
        assertEquals("Следующий уровень: 2 душ", lore(red, 0));
        game().addSouls(red.getUniqueId(), 3);
        click(red, 0);
        assertEquals(1, game().data(TeamColor.RED).swordLevel);
        assertEquals(1, find(red, WOODEN_SWORD).getEnchantmentLevel(Enchantment.SHARPNESS));
        server.tick(1);
        assertEquals("Следующий уровень: 4 душ", lore(red, 0));
        // With 1 soul left, the 4-soul level is refused, and neither the level nor the souls
        // change.
        click(red, 0);
        assertEquals("Не хватает душ: нужно 4, есть 1. Души даются за убийства.", last(red));
        assertEquals(1, game().data(TeamColor.RED).swordLevel);
        assertEquals(1, game().souls(red.getUniqueId()));
    }

    @Test
    void upgraderArmourSpawnersShulkerHpHealsAndMaximum() {
        List<Player> ps = play("upgrader");
        Player red = ps.get(0);
        TeamData d = game().data(TeamColor.RED);
        // Healing on slot 4 is refused while the shulker is unhurt. Then armour, spawner and
        // shulker HP levels on slots 1 to 3 are bought: protection appears on the helmet and eight
        // hearts in the shulker's name.
        game().addSouls(red.getUniqueId(), 9);
        rightClick(red, npc("upgrader"));
        click(red, 4);
        assertEquals("Шалкер не нуждается в лечении.", last(red));
        click(red, 1);
        click(red, 2);
        click(red, 3);
        assertEquals(1, red.getInventory().getHelmet().getEnchantmentLevel(Enchantment.PROTECTION));
        assertEquals(1, d.spawnerLevel);
        assertEquals("❤".repeat(8), plain(d.shulker.customName()));
        // Blue hits the shulker for 1, and a heal brings it back to 8 HP.
        call(new EntityDamageByEntityEvent(ps.get(1), d.shulker, 1));
        click(red, 4);
        assertEquals(8, d.shulkerHp);
        // swordLevel 3 is set directly, and reopening the menu shows the maximum. The click is
        // refused and spends nothing, leaving the 1 soul from the 9 given.
        d.swordLevel = 3;
        rightClick(red, npc("upgrader"));
        assertEquals("Максимальный уровень", lore(red, 0));
        click(red, 0);
        assertEquals("Уже максимальный уровень.", last(red));
        assertEquals(1, game().souls(red.getUniqueId()));
    }

    @Test
    void tpNpcTakesOneSoulAndSendsToTheTeamSpawn() {
        Player red = play("tp").get(0);
        Villager tp = npc("tp");
        red.teleport(at(w, 0, 64, 5));
        // Without souls the teleport is refused and Red stays put. Of the two souls, the off-hand
        // interaction spends none, so only the main-hand click takes one and moves Red to the red
        // spawn.
        assertTrue(rightClick(red, tp).isCancelled());
        assertEquals("Нужна 1 душа (есть 0).", last(red));
        assertEquals(at(w, 0, 64, 5), red.getLocation());
        game().addSouls(red.getUniqueId(), 2);
        call(new PlayerInteractEntityEvent(red, tp, EquipmentSlot.OFF_HAND));
        rightClick(red, tp);
        assertEquals(at(w, 10, 64, 0), red.getLocation());
        assertEquals(1, game().souls(red.getUniqueId()));
    }
}
