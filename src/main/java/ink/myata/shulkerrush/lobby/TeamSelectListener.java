/*
 * Opens the team picker when a player right-clicks an item tagged "team_selector" and applies
 * clicks made in that picker. Both handlers look up the player's current arena through
 * plugin.arenas().byPlayer, so the picker only works for someone inside an arena. After each team
 * choice the menu is rebuilt so the counts are current.
 */
package ink.myata.shulkerrush.lobby;

import ink.myata.shulkerrush.ShulkerRushPlugin;
import ink.myata.shulkerrush.arena.TeamColor;
import ink.myata.shulkerrush.game.GameInstance;
import ink.myata.shulkerrush.util.Items;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Team-selection flow:
 *  right-click the team selector item -> open team menu -> click a cell -> join that team.
 */
public class TeamSelectListener implements Listener {

    private final ShulkerRushPlugin plugin;
    private final TeamSelectMenu menu;

    public TeamSelectListener(ShulkerRushPlugin plugin) {
        this.plugin = plugin;
        this.menu = new TeamSelectMenu(plugin);
    }

    /** ПКМ the team selector item -> team menu. */
    @EventHandler
    public void onUse(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR
                && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        // Checking the tag ignores every other item, and cancelling stops the held item from also
        // doing its normal action.
        if (!Items.hasTag(event.getItem(), "team_selector")) return;
        event.setCancelled(true);

        Player p = event.getPlayer();
        GameInstance g = plugin.arenas().byPlayer(p);
        if (g == null) {
            p.sendMessage(Component.text("Ты не на арене.", NamedTextColor.RED));
            return;
        }
        menu.open(p, g);
    }

    /** Click a wool cell in the team menu. */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // The menu is recognised by its title alone, so any view with an equal title is handled
        // here.
        if (!TeamSelectMenu.TITLE.equals(event.getView().title())) return;
        // Every click in the view is cancelled, including in the player's own inventory, so no
        // item can be moved while the picker is open.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player p)) return;
        // Clicks in the player's own inventory are ignored; their slot numbers would otherwise be
        // read as team indices.
        if (event.getClickedInventory() != event.getView().getTopInventory()) return;

        GameInstance g = plugin.arenas().byPlayer(p);
        if (g == null) return;

        TeamColor t = menu.teamAt(g, event.getSlot());
        if (t == null) return;
        g.selectTeam(p, t);
        // Reopening builds a fresh inventory, so the counts and the "your team" marker reflect the
        // new choice.
        menu.open(p, g);     // refresh counts
    }

}
