/*
 * Static helpers that build and mark the plugin's item stacks. Markers are persistent-data entries
 * under plugin-namespaced keys: tag stores a byte flag that hasTag checks for, and carriedShulker
 * adds a team string as well. The meta helpers change the given stack and return it, so calls
 * chain as in the item builders at the end. giveRespawnKit dresses a respawning player in
 * team-coloured gear and then calls applyArmorUpgrade to add the team's Protection level.
 * applySwordUpgrade adds the team's Sharpness level to weapons the player already holds.
 */
package ink.myata.shulkerrush.util;

import ink.myata.shulkerrush.ShulkerRushPlugin;
import ink.myata.shulkerrush.game.TeamData;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.persistence.PersistentDataType;

public final class Items {

    private Items() {}

    /**
     * Keys are namespaced to the plugin instance returned by ShulkerRushPlugin.get().
     */
    public static NamespacedKey key(String name) {
        return new NamespacedKey(ShulkerRushPlugin.get(), name);
    }

    public static ItemStack tag(ItemStack item, String tagName) {
        ItemMeta meta = item.getItemMeta();
        // The stored value is always 1; hasTag checks only that a BYTE entry is present under this
        // key.
        meta.getPersistentDataContainer().set(key(tagName), PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    public static boolean hasTag(ItemStack item, String tagName) {
        // Null items and items without meta count as untagged.
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer()
                .has(key(tagName), PersistentDataType.BYTE);
    }

    public static ItemStack unbreakable(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        meta.setUnbreakable(true);
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack named(ItemStack item, Component name) {
        ItemMeta meta = item.getItemMeta();
        // Italic is turned off because custom item names otherwise render in italics.
        meta.customName(name.decoration(TextDecoration.ITALIC, false));
        item.setItemMeta(meta);
        return item;
    }

    /** Gives respawn kit: colored leather armor helmet (always), boots (if slot empty), level-scaled gear. */
    public static void giveRespawnKit(ShulkerRushPlugin plugin, Player p, TeamData d) {
        // Helmet always (colored)
        ItemStack helmet = new ItemStack(Material.LEATHER_HELMET);
        LeatherArmorMeta hm = (LeatherArmorMeta) helmet.getItemMeta();
        // The colour comes from the team's rgb value, which the boots below use too.
        hm.setColor(Color.fromRGB(d.team.rgb));
        hm.setUnbreakable(true);
        helmet.setItemMeta(hm);
        p.getInventory().setHelmet(helmet);

        // Boots only if empty
        ItemStack boots = new ItemStack(Material.LEATHER_BOOTS);
        LeatherArmorMeta bm = (LeatherArmorMeta) boots.getItemMeta();
        bm.setColor(Color.fromRGB(d.team.rgb));
        bm.setUnbreakable(true);
        boots.setItemMeta(bm);
        if (p.getInventory().getBoots() == null) {
            p.getInventory().setBoots(boots);
        }

        // Level-scaled armor.
        applyArmorUpgrade(p, d);

        // Sword / pickaxe — only if inventory lacks them, unbreakable; sword level-scaled.
        ItemStack sword = new ItemStack(Material.WOODEN_SWORD);
        sword = unbreakable(sword);
        // Sharpness matches the team level, so swordLevel 2 gives a Sharpness II wooden sword; at
        // 0 the sword stays plain.
        if (d.swordLevel > 0) sword.addUnsafeEnchantment(Enchantment.SHARPNESS, d.swordLevel);
        // Only wooden, stone and iron swords are checked, and holding any of them means no new
        // sword is given.
        if (!p.getInventory().contains(Material.WOODEN_SWORD)
                && !p.getInventory().contains(Material.STONE_SWORD)
                && !p.getInventory().contains(Material.IRON_SWORD)) {
            p.getInventory().addItem(sword);
        }

        ItemStack pick = unbreakable(new ItemStack(Material.WOODEN_PICKAXE));
        // The check looks only for a wooden pickaxe.
        if (!p.getInventory().contains(Material.WOODEN_PICKAXE)) {
            p.getInventory().addItem(pick);
        }
    }

    public static void applyArmorUpgrade(Player p, TeamData d) {
        // At level 0 or below nothing changes, so existing enchantments are left as they are.
        if (d.armorLevel <= 0) return;
        for (ItemStack piece : p.getInventory().getArmorContents()) {
            if (piece == null || piece.getType() == Material.AIR) continue;
            // The unsafe variant accepts levels above the enchantment's normal maximum.
            piece.addUnsafeEnchantment(Enchantment.PROTECTION, d.armorLevel);
        }
    }

    public static void applySwordUpgrade(Player p, TeamData d) {
        if (d.swordLevel <= 0) return;
        for (ItemStack item : p.getInventory().getContents()) {
            if (item == null) continue;
            String n = item.getType().name();
            // Matching is by type name: IRON_AXE ends in _AXE, but WOODEN_PICKAXE ends in KAXE, so
            // pickaxes are not enchanted.
            if (n.endsWith("_SWORD") || n.endsWith("_AXE")) {
                item.addUnsafeEnchantment(Enchantment.SHARPNESS, d.swordLevel);
            }
        }
    }

    // --- common items ---

    public static ItemStack teamSelector() {
        ItemStack it = new ItemStack(Material.COMPASS);
        it = named(it, Component.text("Выбор команды", NamedTextColor.AQUA, TextDecoration.BOLD));
        return tag(it, "team_selector");
    }

    public static ItemStack shulkerPicker() {
        ItemStack it = new ItemStack(Material.SHULKER_SHELL);
        it = named(it, Component.text("Захват шалкера", NamedTextColor.LIGHT_PURPLE, TextDecoration.BOLD));
        return tag(it, "shulker_picker");
    }

    public static ItemStack carriedShulker(TeamData d) {
        ItemStack it = new ItemStack(d.team.shulkerBox);
        it = named(it, Component.text("Шалкер команды " + d.team.display, d.team.color, TextDecoration.BOLD));
        it = tag(it, "team_shulker");
        ItemMeta meta = it.getItemMeta();
        // Besides the team_shulker flag, the team's name() is stored so code reading the item can
        // tell which team the shulker belongs to.
        meta.getPersistentDataContainer().set(key("shulker_team"), PersistentDataType.STRING, d.team.name());
        it.setItemMeta(meta);
        return it;
    }
}
