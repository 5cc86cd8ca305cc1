/*
 * Builds a one-row picker with a wool block per team of the player's arena, labelled with the
 * team's name, its fill against the mode's team size and the viewer's status. Slot i shows
 * teams().get(i), and teamAt reads that same index back, so clicks only map to the right team
 * while the team list keeps its order.
 */
package ink.myata.shulkerrush.lobby;

import ink.myata.shulkerrush.ShulkerRushPlugin;
import ink.myata.shulkerrush.arena.TeamColor;
import ink.myata.shulkerrush.game.GameInstance;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Team picker shown when a player right-clicks the team selector item. One wool
 * slot per team of the arena, with the live player count.
 */
public class TeamSelectMenu {

    public static final Component TITLE = Component.text("Выбор команды", NamedTextColor.DARK_AQUA);

    private final ShulkerRushPlugin plugin;

    public TeamSelectMenu(ShulkerRushPlugin plugin) {
        this.plugin = plugin;
    }

    /** Team for a clicked slot, or null. */
    public TeamColor teamAt(GameInstance g, int slot) {
        List<TeamColor> teams = g.def().teams();
        // A slot past the last team, including any of the empty trailing slots, gives null and the
        // click does nothing.
        return (slot >= 0 && slot < teams.size()) ? teams.get(slot) : null;
    }

    public void open(Player p, GameInstance g) {
        p.openInventory(build(p, g));
    }

    public Inventory build(Player p, GameInstance g) {
        // The picker is fixed at 9 slots, so an arena with more than 9 teams only shows the first
        // nine.
        Inventory inv = plugin.getServer().createInventory(null, 9, TITLE);
        List<TeamColor> teams = g.def().teams();
        // This is the per-team capacity, not the arena's total.
        int size = g.def().mode().teamSize();
        // If the player has no team yet, mine is null and no cell is marked as theirs.
        TeamColor mine = g.teamOf(p);

        for (int i = 0; i < teams.size() && i < 9; i++) {
            TeamColor t = teams.get(i);
            int n = g.teamCount(t);
            ItemStack wool = new ItemStack(t.wool);
            ItemMeta meta = wool.getItemMeta();
            meta.customName(Component.text(t.display, t.color, TextDecoration.BOLD)
                    .decoration(TextDecoration.ITALIC, false));

            List<Component> lore = new ArrayList<>();
            // With a team size of 2, a team holding 2 players shows "2/2" in red; with 1 it shows
            // "1/2" in grey.
            lore.add(Component.text("Игроков: " + n + "/" + size,
                    n >= size ? NamedTextColor.RED : NamedTextColor.GRAY)
                    .decoration(TextDecoration.ITALIC, false));
            // The player's own team always says so, even when full; for other teams a count at or
            // above the size shows as full, otherwise as selectable.
            String status = (t == mine) ? "Твоя команда"
                    : (n >= size) ? "Заполнена" : "Клик — выбрать";
            lore.add(Component.text(status, t == mine ? NamedTextColor.GREEN : NamedTextColor.YELLOW)
                    .decoration(TextDecoration.ITALIC, false));
            meta.lore(lore);
            wool.setItemMeta(meta);
            inv.setItem(i, wool);
        }
        return inv;
    }
}
