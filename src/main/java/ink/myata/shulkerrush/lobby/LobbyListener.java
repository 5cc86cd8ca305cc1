package ink.myata.shulkerrush.lobby;

import ink.myata.shulkerrush.ShulkerRushPlugin;
import ink.myata.shulkerrush.arena.ArenaDef;
import ink.myata.shulkerrush.game.GameInstance;
import ink.myata.shulkerrush.shop.NpcManager;
import ink.myata.shulkerrush.util.Items;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Arena selection in the lobby world: right-click the compass (or the selector
 * NPC) to open the game list; clicking a free arena joins that match. Also sends
 * a joining non-op player who isn't in any arena to the hub, if a lobby is set.
 */
public class LobbyListener implements Listener {

    private final ShulkerRushPlugin plugin;
    private final GameSelectMenu menu;

    public LobbyListener(ShulkerRushPlugin plugin) {
        this.plugin = plugin;
        this.menu = new GameSelectMenu(plugin);
    }

    public GameSelectMenu menu() { return menu; }

    /** ПКМ the compass -> game list. */
    @EventHandler
    public void onUse(PlayerInteractEvent event) {
        // Only right-clicks open the menu, whether aimed at air or at a block.
        if (event.getAction() != Action.RIGHT_CLICK_AIR
                && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (!Items.hasTag(event.getItem(), "lobby_selector")) return;
        // Cancelling stops the compass's normal use.
        event.setCancelled(true);
        menu.open(event.getPlayer());
    }

    /** Click a cell to join that arena. */
    @EventHandler
    public void onMenuClick(InventoryClickEvent event) {
        // The menu is recognised only by its title, so any inventory with an equal title is
        // handled as the game list.
        if (!GameSelectMenu.TITLE.equals(event.getView().title())) return;
        // Every click in the view is cancelled first, including shift-clicks from the player's own
        // inventory, so nothing can be moved in or out.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player p)) return;
        // Clicks in the player's own inventory are ignored. Their slot numbers would otherwise be
        // taken as arena indices.
        if (event.getClickedInventory() != event.getView().getTopInventory()) return;

        ArenaDef def = menu.arenaAt(event.getSlot());
        if (def == null) return;

        // The arena is checked again at click time, because its state may have changed since the
        // menu was built.
        if (def.validate() != null) {
            p.sendMessage(Component.text("Эта арена ещё не настроена.", NamedTextColor.RED));
            return;
        }
        GameInstance g = plugin.arenas().byName(def.name);
        if (g != null && (g.state() == GameInstance.State.RUNNING
                || g.state() == GameInstance.State.ENDING)) {
            p.sendMessage(Component.text("На этой арене уже идёт игра.", NamedTextColor.RED));
            return;
        }
        p.closeInventory();
        g.join(p);
    }

    /** Right-click the selector NPC to open the game list (alternative to the compass). */
    @EventHandler
    public void onSelectorNpc(PlayerInteractEntityEvent event) {
        // Only the main hand is handled, so one click opens the menu once.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (!(event.getRightClicked() instanceof Villager v)) return;
        if (!"selector".equals(NpcManager.roleOf(plugin, v))) return;
        event.setCancelled(true);
        menu.open(event.getPlayer());
    }

    /** Can't drop the lobby compass. */
    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        if (Items.hasTag(event.getItemDrop().getItemStack(), "lobby_selector")) {
            event.setCancelled(true);
        }
    }

    /** Send a joining non-op player who isn't in an arena to the hub, on the next tick. */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        // Players already in an arena, ops, and every joining player when no lobby is set are left
        // where they are.
        if (plugin.arenas().byPlayer(p) != null) return;
        if (p.isOp()) return;
        if (plugin.arenas().lobby() == null) return;
        // The hub transfer runs on the next tick, after the join event has finished.
        plugin.getServer().getScheduler().runTask(plugin, () -> plugin.sendToHub(p));
    }

}
