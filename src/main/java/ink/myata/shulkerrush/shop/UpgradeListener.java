/*
 * Sells team-wide upgrades from a villager tagged "upgrader", paid with the buying player's souls
 * tracked by GameInstance. Four upgrades have per-level cost lists in the upgrades config: level n
 * costs the n-th entry, and any level past the end of the list counts as maxed. A fifth slot heals
 * the team shulker for a flat heal-cost. Clicks map slots 0 to 4 to these purchases, write the new
 * level into the shared TeamData and apply its effect to online members. The menu is then reopened
 * on the next tick to show the result.
 */
package ink.myata.shulkerrush.shop;

import ink.myata.shulkerrush.ShulkerRushPlugin;
import ink.myata.shulkerrush.game.GameInstance;
import ink.myata.shulkerrush.game.TeamData;
import ink.myata.shulkerrush.util.Items;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * NPC улучшений команды — тратит души покупающего игрока. Стоимость берётся
 * из конфига улучшений (sword/armor/spawner/shulker — список по уровню; heal-cost — за единицу).
 */
public class UpgradeListener implements Listener {

    /**
     * As in the shop, the menu is recognised only by equality of this title.
     */
    public static final Component TITLE = Component.text("Улучшения команды", NamedTextColor.DARK_PURPLE);
    private final ShulkerRushPlugin plugin;

    public UpgradeListener(ShulkerRushPlugin plugin) { this.plugin = plugin; }

    @EventHandler
    public void onNpcClick(PlayerInteractEntityEvent event) {
        if (!(event.getRightClicked() instanceof Villager v)) return;
        String role = NpcManager.roleOf(plugin, v);
        // Unlike the shop listener, this one cancels only upgrader clicks.
        if (!"upgrader".equals(role)) return;
        event.setCancelled(true);
        GameInstance game = plugin.arenas().byName(NpcManager.arenaOf(plugin, v));
        Player p = event.getPlayer();
        if (game == null || !game.isRunning() || !game.isPlaying(p)) return;
        // open returns without showing a menu when the player's team has no data.
        open(p, game, game.data(game.teamOf(p)));
    }

    /** Стоимость следующего уровня из конфига (или -1, если уже максимум). */
    private int cost(String path, int nextLevel) {
        List<Integer> list = plugin.configs().upgrades().getIntegerList(path);
        // Levels are 1-based while the list is 0-based. With sword: [5, 10, 20], level 1 costs 5,
        // level 3 costs 20 and level 4 gives -1. A missing path reads as an empty list, so every
        // level counts as maxed.
        if (nextLevel <= 0 || nextLevel > list.size()) return -1;
        return list.get(nextLevel - 1);
    }

    public void open(Player p, GameInstance game, TeamData d) {
        if (d == null) return;
        Inventory inv = plugin.getServer().createInventory(null, 9, TITLE);
        // These slot positions must match the cases of the switch in onClick.
        inv.setItem(0, upgradeIcon(Material.DIAMOND_SWORD, "Заточка меча", d.swordLevel, cost("sword", d.swordLevel + 1)));
        inv.setItem(1, upgradeIcon(Material.DIAMOND_CHESTPLATE, "Укреплённая броня", d.armorLevel, cost("armor", d.armorLevel + 1)));
        inv.setItem(2, upgradeIcon(Material.FURNACE, "Быстрые спавнеры", d.spawnerLevel, cost("spawner", d.spawnerLevel + 1)));
        inv.setItem(3, upgradeIcon(Material.SHULKER_SHELL, "Усиленный шалкер (+1 макс. ХП)", d.shulkerLevel, cost("shulker", d.shulkerLevel + 1)));

        ItemStack heal = new ItemStack(Material.GOLDEN_APPLE);
        ItemMeta hm = heal.getItemMeta();
        hm.customName(Component.text("Лечение шалкера (+1 ХП)", NamedTextColor.GREEN).decoration(TextDecoration.ITALIC, false));
        // This uses the same key and default as the click handler, so the shown price and the
        // charged price agree.
        int healCost = plugin.configs().upgrades().getInt("heal-cost", 1);
        hm.lore(List.of(Component.text("Цена: " + healCost + " душ.", NamedTextColor.GOLD).decoration(TextDecoration.ITALIC, false)));
        heal.setItemMeta(hm);
        inv.setItem(4, heal);
        p.openInventory(inv);
    }

    private ItemStack upgradeIcon(Material mat, String name, int level, int nextCost) {
        ItemStack it = new ItemStack(mat);
        ItemMeta meta = it.getItemMeta();
        // Shows the current level over a fixed 3, for example "Заточка меча  [1/3]".
        meta.customName(Component.text(name + "  [" + level + "/3]", NamedTextColor.LIGHT_PURPLE).decoration(TextDecoration.ITALIC, false));
        List<Component> lore = new ArrayList<>();
        // A negative cost from cost() signals that the upgrade is maxed.
        if (nextCost < 0) {
            lore.add(Component.text("Максимальный уровень", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
        } else {
            lore.add(Component.text("Следующий уровень: " + nextCost + " душ", NamedTextColor.GOLD).decoration(TextDecoration.ITALIC, false));
        }
        meta.lore(lore);
        it.setItemMeta(meta);
        return it;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player p)) return;
        if (!TITLE.equals(event.getView().title())) return;
        event.setCancelled(true);
        // A click outside the window has a null clicked inventory, which also differs from the top
        // inventory and is ignored.
        if (event.getClickedInventory() != event.getView().getTopInventory()) return;
        GameInstance game = plugin.arenas().byPlayer(p);
        if (game == null) return;
        TeamData d = game.data(game.teamOf(p));
        if (d == null) return;

        switch (event.getSlot()) {
            // The setter runs only after souls have been taken. It then calls
            // Items.applySwordUpgrade for each online member and skips those offline.
            case 0 -> buyLevel(p, game, d, "sword", d.swordLevel, lvl -> {
                d.swordLevel = lvl;
                for (UUID u : d.members) {
                    Player m = plugin.getServer().getPlayer(u);
                    if (m != null) Items.applySwordUpgrade(m, d);
                }
            });
            case 1 -> buyLevel(p, game, d, "armor", d.armorLevel, lvl -> {
                d.armorLevel = lvl;
                for (UUID u : d.members) {
                    Player m = plugin.getServer().getPlayer(u);
                    if (m != null) Items.applyArmorUpgrade(m, d);
                }
            });
            // Only the stored level changes here.
            case 2 -> buyLevel(p, game, d, "spawner", d.spawnerLevel, lvl -> d.spawnerLevel = lvl);
            case 3 -> buyLevel(p, game, d, "shulker", d.shulkerLevel, lvl -> {
                d.shulkerLevel = lvl;
                // Each shulker level raises both max and current HP by one, so the new point
                // arrives already healed, and the name is refreshed.
                d.shulkerMaxHp++;
                d.shulkerHp++;
                game.updateShulkerName(d);
            });
            case 4 -> {
                int healCost = plugin.configs().upgrades().getInt("heal-cost", 1);
                // Healing is refused before any charge when the shulker is dead or already full,
                // so no souls are spent.
                if (d.shulkerDead || d.shulkerHp >= d.shulkerMaxHp) {
                    p.sendMessage(Component.text("Шалкер не нуждается в лечении.", NamedTextColor.RED));
                    return;
                }
                if (!game.takeSouls(p.getUniqueId(), healCost)) { noMoney(p, game, healCost); return; }
                // Heals one point per purchase, and the check above keeps HP from passing its
                // maximum.
                d.shulkerHp++;
                game.updateShulkerName(d);
                success(p, game, d);
            }
            default -> {}
        }
    }

    /**
     * The callback stores the new level and applies its effects, and buyLevel calls it only after
     * payment succeeds.
     */
    private interface LevelSetter { void set(int level); }

    private void buyLevel(Player p, GameInstance game, TeamData d, String path, int current, LevelSetter setter) {
        // For example, at current level 2 the purchase targets level 3, which costs the third list
        // entry.
        int next = current + 1;
        int cost = cost(path, next);
        // Maxed upgrades are rejected before takeSouls is called, so no charge is attempted.
        if (cost < 0) { p.sendMessage(Component.text("Уже максимальный уровень.", NamedTextColor.RED)); return; }
        if (!game.takeSouls(p.getUniqueId(), cost)) { noMoney(p, game, cost); return; }
        setter.set(next);
        success(p, game, d);
    }

    private void noMoney(Player p, GameInstance game, int cost) {
        // Reports both the needed and the current soul count.
        p.sendMessage(Component.text("Не хватает душ: нужно " + cost + ", есть " + game.souls(p.getUniqueId()) + ". Души даются за убийства.", NamedTextColor.RED));
        p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
    }

    private void success(Player p, GameInstance game, TeamData d) {
        p.playSound(p.getLocation(), Sound.BLOCK_ANVIL_USE, 1f, 1.6f);
        // The purchase is announced to the whole team in its own colour.
        game.broadcastTeam(d, Component.text("Команда получила улучшение!", d.team.color));
        // The menu is reopened so that levels and prices show the purchase just made, on the next
        // tick, since a click event must not open an inventory.
        plugin.getServer().getScheduler().runTask(plugin, () -> open(p, game, d));
    }
}
