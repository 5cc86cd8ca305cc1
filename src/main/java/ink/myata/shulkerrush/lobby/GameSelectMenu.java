/*
 * Builds the lobby's arena chest menu, one glass-pane cell per arena in the order
 * plugin.arenas().all() returns. Each cell's colour, state text and player count come from the
 * arena's validate() result and the state of its GameInstance. A clicked slot is turned back into
 * an arena by arenaAt using the same list index, so the list order must not change between
 * building the menu and handling the click.
 */
package ink.myata.shulkerrush.lobby;

import ink.myata.shulkerrush.ShulkerRushPlugin;
import ink.myata.shulkerrush.arena.ArenaDef;
import ink.myata.shulkerrush.game.GameInstance;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Arena list for lobby players. One cell per configured arena: name + mode +
 * player counts, gray when not set up, red while a match runs, green when free.
 */
public class GameSelectMenu {

    /**
     * Listeners recognise this menu by comparing the open view's title against this component, so
     * it doubles as the menu's identifier.
     */
    public static final Component TITLE = Component.text("Выбор игры", NamedTextColor.DARK_AQUA);

    private final ShulkerRushPlugin plugin;

    public GameSelectMenu(ShulkerRushPlugin plugin) {
        this.plugin = plugin;
    }

    /** Arena for a clicked slot, or null. */
    public ArenaDef arenaAt(int slot) {
        List<ArenaDef> arenas = plugin.arenas().all();
        // Slots map straight to list indices; a slot outside the list, such as an empty trailing
        // cell, gives null.
        return (slot >= 0 && slot < arenas.size()) ? arenas.get(slot) : null;
    }

    public void open(Player p) {
        p.openInventory(build());
    }

    public Inventory build() {
        List<ArenaDef> arenas = plugin.arenas().all();
        // Rounds the arena count up to whole rows of 9, with at least one row: 0 arenas give 9, 10
        // arenas give (18/9)*9 = 18.
        int size = Math.max(9, ((arenas.size() + 8) / 9) * 9);
        // A chest holds at most 54 slots, so with 60 arenas the computed 63 is capped to 54 and
        // the loop below leaves out arenas past index 53.
        size = Math.min(54, size);
        Inventory inv = plugin.getServer().createInventory(null, size, TITLE);

        for (int i = 0; i < arenas.size() && i < size; i++) {
            inv.setItem(i, cell(arenas.get(i)));
        }
        return inv;
    }

    private ItemStack cell(ArenaDef def) {
        GameInstance g = plugin.arenas().byName(def.name);
        // A non-null result from validate() means the arena is not fully set up; null means it is
        // ready.
        String ready = def.validate();
        int players = 0;

        Material glass;
        String stateText;
        NamedTextColor stateColor;

        // Unconfigured arenas are always grey and show 0 players, whatever their game state is.
        if (ready != null) {
            glass = Material.GRAY_STAINED_GLASS_PANE;
            stateText = "не настроена";
            stateColor = NamedTextColor.GRAY;
        } else if (g != null && (g.state() == GameInstance.State.RUNNING
                || g.state() == GameInstance.State.ENDING)) {
            glass = Material.RED_STAINED_GLASS_PANE;
            stateText = "идёт игра";
            stateColor = NamedTextColor.RED;
            // While a match runs or ends, the count is online players in the game; otherwise it is
            // online players in the arena's pre-game lobby.
            players = countPlaying(g);
        } else {
            glass = Material.GREEN_STAINED_GLASS_PANE;
            stateText = "свободна — можно зайти";
            stateColor = NamedTextColor.GREEN;
            players = g == null ? 0 : countLobby(g);
        }

        ItemStack it = new ItemStack(glass);
        ItemMeta meta = it.getItemMeta();
        meta.customName(Component.text(def.name, NamedTextColor.WHITE, TextDecoration.BOLD)
                .decoration(TextDecoration.ITALIC, false));

        List<Component> lore = new ArrayList<>();
        lore.add(line("Режим: ", def.mode().id()));
        lore.add(line("Игроков: ", players + "/" + def.mode().maxPlayers()));
        lore.add(Component.text(stateText, stateColor).decoration(TextDecoration.ITALIC, false));
        // The join hint only shows for a ready arena that has no instance yet or is WAITING or in
        // COUNTDOWN; a green cell in any other state gets no hint.
        if (ready == null && (g == null || g.state() == GameInstance.State.WAITING
                || g.state() == GameInstance.State.COUNTDOWN)) {
            lore.add(Component.empty());
            lore.add(Component.text("Клик — зайти", NamedTextColor.YELLOW)
                    .decoration(TextDecoration.ITALIC, false));
        }
        meta.lore(lore);
        it.setItemMeta(meta);
        return it;
    }

    private Component line(String k, String v) {
        return (Component.text(k, NamedTextColor.GRAY)
                .append(Component.text(v, NamedTextColor.AQUA)))
                .decoration(TextDecoration.ITALIC, false);
    }

    private int countLobby(GameInstance g) {
        int n = 0;
        // Only players currently online are counted, by iterating the server's player list and
        // asking the game about each UUID.
        for (Player pl : plugin.getServer().getOnlinePlayers()) if (g.isInLobby(pl.getUniqueId())) n++;
        return n;
    }

    private int countPlaying(GameInstance g) {
        int n = 0;
        for (Player pl : plugin.getServer().getOnlinePlayers()) if (g.isPlayingId(pl.getUniqueId())) n++;
        return n;
    }
}
