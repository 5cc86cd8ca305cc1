/*
 * Sells configured items from a villager tagged "shop" for iron ingots, gold ingots or amethyst
 * shards taken from the player's inventory. A right-click opens a menu titled TITLE and built from
 * the shop config. A click in that menu is recognised by its title, the config is read again, and
 * the slot maps to the same list position. take counts the currency first and only then deducts it
 * across stacks. After payment the item is built and added, and anything that does not fit is
 * dropped at the player's feet.
 */
package ink.myata.shulkerrush.shop;

import ink.myata.shulkerrush.ShulkerRushPlugin;
import ink.myata.shulkerrush.game.GameInstance;
import ink.myata.shulkerrush.game.TeamData;
import ink.myata.shulkerrush.util.Items;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Обработка NPC-магазина. Открывается только участнику идущего матча.
 * Ассортимент (валюта + цена + предметы + чары) читается из конфига магазина.
 */
public class ShopListener implements Listener {

    /**
     * The menu is recognised only by this component through equals, so any other view with an
     * equal title is handled as the shop.
     */
    public static final Component TITLE = Component.text("Магазин", NamedTextColor.DARK_GRAY);
    private final ShulkerRushPlugin plugin;

    public ShopListener(ShulkerRushPlugin plugin) { this.plugin = plugin; }

    /** Запись ассортимента. */
    private record Entry(Material mat, int amount, Material currency, int price,
                         List<String> enchants, boolean unbreakable, String special) {}

    /**
     * The list is rebuilt on every call, in the key order of the "items" section. Entries with an
     * unknown material or currency are skipped, which shifts later entries one slot down. Defaults
     * are STONE, amount 1, iron and price 1.
     */
    private List<Entry> entries() {
        List<Entry> out = new ArrayList<>();
        ConfigurationSection sec = plugin.configs().shop().getConfigurationSection("items");
        if (sec == null) return out;
        for (String key : sec.getKeys(false)) {
            ConfigurationSection s = sec.getConfigurationSection(key);
            if (s == null) continue;
            Material mat = Material.matchMaterial(s.getString("material", "STONE"));
            Material cur = currency(s.getString("currency", "iron"));
            if (mat == null || cur == null) continue;
            out.add(new Entry(mat,
                    s.getInt("amount", 1),
                    cur,
                    s.getInt("price", 1),
                    s.getStringList("enchants"),
                    s.getBoolean("unbreakable", false),
                    s.getString("special", null)));
        }
        return out;
    }

    public static Material currency(String s) {
        // Matching ignores case. Null, empty or unknown names give null, and entries() skips those
        // items.
        return switch (s == null ? "" : s.toLowerCase(Locale.ROOT)) {
            case "iron" -> Material.IRON_INGOT;
            case "gold" -> Material.GOLD_INGOT;
            case "crystal" -> Material.AMETHYST_SHARD;
            default -> null;
        };
    }

    public static String currencyName(Material m) {
        if (m == Material.IRON_INGOT) return "железа";
        if (m == Material.GOLD_INGOT) return "золота";
        // Any currency that is not iron or gold is labelled as crystals.
        return "кристаллов";
    }

    @EventHandler
    public void onNpcClick(PlayerInteractEntityEvent event) {
        // Every villager that has a role gets its interaction cancelled, which also blocks the
        // trade screen for upgrader, tp and selector NPCs. Only "shop" goes on to open this menu.
        if (!(event.getRightClicked() instanceof Villager v)) return;
        String role = NpcManager.roleOf(plugin, v);
        if (role == null) return;
        event.setCancelled(true);
        if (!"shop".equals(role)) return;
        GameInstance game = plugin.arenas().byName(NpcManager.arenaOf(plugin, v));
        Player p = event.getPlayer();
        // The game is looked up from the villager's arena tag, and the clicker must be playing in
        // that running game.
        if (game == null || !game.isRunning() || !game.isPlaying(p)) return; // магазин только в матче
        open(p);
    }

    public void open(Player p) {
        List<Entry> list = entries();
        // Rows are rounded up and capped at six. For example, 10 entries give (10+8)/9 = 2 rows,
        // and 0 entries give 0, which is raised to one row below. Entries past slot 54 are not
        // shown.
        int rows = Math.min(6, (list.size() + 8) / 9);
        Inventory inv = plugin.getServer().createInventory(null, Math.max(1, rows) * 9, TITLE);
        for (int i = 0; i < list.size() && i < inv.getSize(); i++) inv.setItem(i, icon(list.get(i)));
        p.openInventory(inv);
    }

    private ItemStack icon(Entry e) {
        // Amounts below 1 are shown and sold as a single item.
        ItemStack it = new ItemStack(e.mat(), Math.max(1, e.amount()));
        ItemMeta meta = it.getItemMeta();
        meta.lore(List.of(
                Component.text("Цена: " + e.price() + " " + currencyName(e.currency()), NamedTextColor.GOLD)
                        .decoration(TextDecoration.ITALIC, false),
                Component.text("Клик — купить", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false)
        ));
        it.setItemMeta(meta);
        applyEnchants(it, e);
        return it;
    }

    /** Применяет настроенные администратором чары "ench:level" и неломаемость. */
    private void applyEnchants(ItemStack it, Entry e) {
        for (String s : e.enchants()) {
            String[] parts = s.split(":");
            if (parts.length != 2) continue;
            // The name is lowercased into a minecraft key, so "SHARPNESS:3" looks up
            // minecraft:sharpness at level 3. Malformed strings, unknown names and non-numeric
            // levels are skipped silently.
            Enchantment ench = Registry.ENCHANTMENT.get(NamespacedKey.minecraft(parts[0].toLowerCase(Locale.ROOT)));
            if (ench == null) continue;
            try {
                // The unsafe variant allows levels above the vanilla cap and enchantments on items
                // that normally can't hold them.
                it.addUnsafeEnchantment(ench, Integer.parseInt(parts[1]));
            } catch (NumberFormatException ignored) {}
        }
        if (e.unbreakable()) Items.unbreakable(it);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player p)) return;
        if (!TITLE.equals(event.getView().title())) return;
        // The event is cancelled before any other check, so nothing moves in or out while the shop
        // view is open, even in the player's own inventory.
        event.setCancelled(true);
        // Only clicks in the top menu buy, where the slot equals the list index used to fill it.
        if (event.getClickedInventory() == null || event.getClickedInventory() != event.getView().getTopInventory()) return;
        List<Entry> list = entries();
        int slot = event.getSlot();
        if (slot < 0 || slot >= list.size()) return;
        Entry e = list.get(slot);

        // The buyer's game is resolved from the player, not from the villager.
        GameInstance game = plugin.arenas().byPlayer(p);
        if (game == null) return;
        TeamData d = game.data(game.teamOf(p));
        if (d == null) return;

        // Payment comes first. A "shulker_picker" entry then ignores its material, amount and
        // enchants.
        if (!take(p, e.currency(), e.price())) {
            p.sendMessage(Component.text("Не хватает: нужно " + e.price() + " " + currencyName(e.currency()) + ".", NamedTextColor.RED));
            p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return;
        }

        ItemStack bought;
        if ("shulker_picker".equals(e.special())) {
            bought = Items.shulkerPicker();
        } else {
            bought = new ItemStack(e.mat(), Math.max(1, e.amount()));
            applyEnchants(bought, e);
        }
        // текущий уровень заточки применяем к новому оружию
        if (bought.getType().name().endsWith("_SWORD") && d.swordLevel > 0) {
            // Sharpness is set to the team level, so swordLevel 2 gives Sharpness II and replaces
            // any Sharpness level configured on the entry.
            bought.addUnsafeEnchantment(Enchantment.SHARPNESS, d.swordLevel);
        }
        // addItem returns the stacks that did not fit, and dropping them ensures a full inventory
        // still receives what was paid for.
        HashMap<Integer, ItemStack> leftover = p.getInventory().addItem(bought);
        leftover.values().forEach(item -> p.getWorld().dropItemNaturally(p.getLocation(), item));
        p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1.4f);
    }

    /** Снимает {@code price} предметов валюты {@code currency} с игрока; false, если не хватает. */
    public static boolean take(Player p, Material currency, int price) {
        // The first pass totals the currency so nothing is removed unless the full price is
        // present.
        int have = 0;
        for (ItemStack it : p.getInventory().getContents()) {
            if (it != null && it.getType() == currency) have += it.getAmount();
        }
        // A price of zero or less passes this check and removes nothing.
        if (have < price) return false;
        int left = price;
        PlayerInventory inv = p.getInventory();
        // The second pass drains stacks from slot 0 upward. With stacks of 5 and 10 and a price of
        // 8, the first stack drops to 0 and the second to 7.
        for (int i = 0; i < inv.getSize() && left > 0; i++) {
            ItemStack it = inv.getItem(i);
            if (it == null || it.getType() != currency) continue;
            int use = Math.min(left, it.getAmount());
            it.setAmount(it.getAmount() - use);
            left -= use;
        }
        return true;
    }
}
