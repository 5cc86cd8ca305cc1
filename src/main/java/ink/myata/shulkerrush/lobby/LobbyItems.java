/*
 * Builds the compass that opens the arena list in the hub and places it on a freshly cleared
 * player inventory. The item is marked with the "lobby_selector" tag, which LobbyListener checks
 * to open the menu and to block dropping it.
 */
package ink.myata.shulkerrush.lobby;

import ink.myata.shulkerrush.ShulkerRushPlugin;
import ink.myata.shulkerrush.util.Items;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Items for the lobby (hub) world: the "game selector" compass.
 */
public final class LobbyItems {

    /**
     * Index 4 is the middle of the nine hotbar slots.
     */
    public static final int SELECTOR_SLOT = 4;

    private LobbyItems() {}

    public static ItemStack selector() {
        ItemStack it = new ItemStack(Material.COMPASS);
        it = Items.named(it, Component.text("Выбор игры", NamedTextColor.AQUA, TextDecoration.BOLD));
        ItemMeta meta = it.getItemMeta();
        meta.lore(List.of(Component.text("ПКМ — открыть список арен", NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false)));
        it.setItemMeta(meta);
        return Items.tag(it, "lobby_selector");
    }

    /** Clear the player and give the lobby hotbar. */
    public static void giveHubKit(ShulkerRushPlugin plugin, Player p) {
        // Clearing first removes everything the player held, including armour and off-hand, so
        // only the selector remains.
        p.getInventory().clear();
        p.getInventory().setItem(SELECTOR_SLOT, selector());
    }
}
