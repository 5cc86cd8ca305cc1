/*
 * Handles the /sr command and its tab completion. onCommand switches on the lower-cased first
 * argument. join, team and leave need a player sender, start and stop need the shulkerrush.admin
 * permission, and any sender may use list. Each branch looks the arena up through plugin.arenas()
 * and hands the action to the GameInstance. Errors are reported in red and successes in green,
 * both with an [SR] prefix. Every path returns true, so Bukkit never prints the command's usage
 * line.
 */
package ink.myata.shulkerrush.setup;

import ink.myata.shulkerrush.ShulkerRushPlugin;
import ink.myata.shulkerrush.arena.ArenaDef;
import ink.myata.shulkerrush.arena.TeamColor;
import ink.myata.shulkerrush.game.GameInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/** /sr — управление ходом матча (для игроков и запуск). */
public class SrCommand implements CommandExecutor, TabCompleter {

    private final ShulkerRushPlugin plugin;

    public SrCommand(ShulkerRushPlugin plugin) { this.plugin = plugin; }

    /**
     * Both helpers return true, so a branch can reply and return in one statement.
     */
    private boolean ok(CommandSender s, String m) { s.sendMessage(Component.text("[SR] " + m, NamedTextColor.GREEN)); return true; }
    private boolean err(CommandSender s, String m) { s.sendMessage(Component.text("[SR] " + m, NamedTextColor.RED)); return true; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (args.length == 0) return err(sender, "/sr <join|team|leave|list|start|stop>");
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "join" -> {
                // The arena must exist and its definition must pass validate, which returns null
                // when the arena is ready or a reason string otherwise. Only then is the player
                // handed to join.
                if (!(sender instanceof Player p)) return err(sender, "только для игроков");
                if (args.length < 2) return err(sender, "/sr join <arena>");
                GameInstance g = plugin.arenas().byName(args[1]);
                if (g == null) return err(sender, "нет такой арены");
                String v = g.def().validate();
                if (v != null) return err(sender, "арена не готова: " + v);
                g.join(p);
                return true;
            }
            case "team" -> {
                if (!(sender instanceof Player p)) return err(sender, "только для игроков");
                // Choosing a team requires the player to be in an arena already. If the colour
                // argument is missing, or byName gives null for it, the reply lists that arena's
                // colours.
                GameInstance g = plugin.arenas().byPlayer(p);
                if (g == null) return err(sender, "ты не на арене (сначала /sr join <arena>)");
                TeamColor t = args.length > 1 ? TeamColor.byName(args[1]) : null;
                if (t == null) return err(sender, "цвет: " + colorList(g.def()));
                g.selectTeam(p, t);
                return true;
            }
            case "leave" -> {
                if (!(sender instanceof Player p)) return err(sender, "только для игроков");
                GameInstance g = plugin.arenas().byPlayer(p);
                if (g == null) return err(sender, "ты не на арене");
                // Success is reported straight after g.leave, whatever the game does with the
                // player.
                g.leave(p); return ok(sender, "ты покинул арену.");
            }
            case "list" -> {
                if (plugin.arenas().all().isEmpty()) return ok(sender, "арен нет. Создай через /sra create.");
                for (ArenaDef d : plugin.arenas().all()) {
                    GameInstance g = plugin.arenas().byName(d.name);
                    // An arena definition with no matching instance shows "?" instead of a state.
                    String st = g == null ? "?" : g.state().name();
                    sender.sendMessage(Component.text("• " + d.name + " [" + d.mode().id() + "] — " + st, NamedTextColor.GRAY));
                }
                return true;
            }
            case "start" -> {
                if (!sender.hasPermission("shulkerrush.admin")) return err(sender, "нет прав");
                if (args.length < 2) return err(sender, "/sr start <arena> [sec]");
                GameInstance g = plugin.arenas().byName(args[1]);
                if (g == null) return err(sender, "нет такой арены");
                // The countdown defaults to 30 seconds. A non-numeric third argument is ignored,
                // so "/sr start arena1 abc" starts with 30.
                int sec = 30;
                if (args.length > 2) { try { sec = Integer.parseInt(args[2]); } catch (NumberFormatException ignored) {} }
                // start returns null on success or an error message to show the sender.
                String e = g.start(sec);
                return e == null ? ok(sender, "запуск арены " + args[1] + "!") : err(sender, e);
            }
            case "stop" -> {
                if (!sender.hasPermission("shulkerrush.admin")) return err(sender, "нет прав");
                if (args.length < 2) return err(sender, "/sr stop <arena>");
                GameInstance g = plugin.arenas().byName(args[1]);
                if (g == null) return err(sender, "нет такой арены");
                // Only the arena's existence is checked; forceStop is called whatever state the
                // game is in.
                g.forceStop(); return ok(sender, "арена остановлена.");
            }
        }
        // Reached only when the first argument matches no branch, since every branch returns.
        return err(sender, "неизвестная подкоманда");
    }

    /**
     * Uses lower-cased enum names, the same form that team tab completion offers, joined with
     * commas.
     */
    private String colorList(ArenaDef d) {
        List<String> n = new ArrayList<>();
        for (TeamColor t : d.teams()) n.add(t.name().toLowerCase(Locale.ROOT));
        return String.join(", ", n);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        List<String> out = new ArrayList<>();
        // The first argument offers the six subcommands. The second offers arena names for join,
        // start and stop, or the colours of the caller's arena for team.
        if (args.length == 1) out.addAll(List.of("join", "team", "leave", "list", "start", "stop"));
        else if (args.length == 2 && List.of("join", "start", "stop").contains(args[0].toLowerCase(Locale.ROOT)))
            out.addAll(plugin.arenas().names());
        else if (args.length == 2 && args[0].equalsIgnoreCase("team") && sender instanceof Player p) {
            GameInstance g = plugin.arenas().byPlayer(p);
            if (g != null) for (TeamColor t : g.def().teams()) out.add(t.name().toLowerCase(Locale.ROOT));
        }
        // Filtering is a case-insensitive prefix match on the last typed argument; for example,
        // "st" keeps start and stop. With no arguments the prefix is empty and nothing is removed.
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        out.removeIf(s -> !s.toLowerCase(Locale.ROOT).startsWith(last));
        return out;
    }
}
