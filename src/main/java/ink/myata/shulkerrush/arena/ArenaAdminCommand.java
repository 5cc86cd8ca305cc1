/*
 * Handles the arena admin command. onCommand first checks the admin permission. It then dispatches
 * on the first argument to the arena manager, the tops config, the holograms, world reset or the
 * NPC helpers, and every reply goes through ok or err. Steps of setup go to setup, which writes
 * the player's current location into the arena definition and saves the definition after each
 * change. onTabComplete builds suggestions by argument position and keeps only those starting with
 * the last typed argument.
 */
package ink.myata.shulkerrush.arena;

import ink.myata.shulkerrush.ShulkerRushPlugin;
import ink.myata.shulkerrush.shop.NpcManager;
import ink.myata.shulkerrush.stats.TopType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /sra — админка арен.
 *  create, delete, top, template, selector, reload, setlobby, list, info, setup
 */
public class ArenaAdminCommand implements CommandExecutor, TabCompleter {

    /**
     * Owning plugin, used on every call to reach the managers and configs rather than caching them
     * in fields.
     */
    private final ShulkerRushPlugin plugin;

    public ArenaAdminCommand(ShulkerRushPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Both helpers return true, so any branch can end with return ok(...) or return err(...).
     * Because onCommand then never returns false, Bukkit never prints the plugin.yml usage text.
     */
    private boolean ok(CommandSender s, String m) {
        s.sendMessage(Component.text("[SR] " + m, NamedTextColor.GREEN));
        return true;
    }

    private boolean err(CommandSender s, String m) {
        s.sendMessage(Component.text("[SR] " + m, NamedTextColor.RED));
        return true;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The permission check runs before anything else, so a sender without it gets only this
        // message, even with no arguments.
        if (!sender.hasPermission("shulkerrush.admin")) return err(sender, "нет прав");
        if (args.length == 0) return err(sender, "/sra <create|delete|list|info|setup>");
        ArenaManager am = plugin.arenas();
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "create" -> {
                // Creation needs a player because the arena's world is the world the sender stands
                // in.
                if (!(sender instanceof Player p)) return err(sender, "только для игроков (мир берётся из твоего)");
                if (args.length < 3) return err(sender, "/sra create <name> <mode>  (например 2x8)");
                String name = args[1];
                // The duplicate name is checked before the mode is parsed, so an existing name is
                // reported even when the mode text is also bad.
                if (am.exists(name)) return err(sender, "арена уже есть");
                // A null from parse means the text is not a valid mode. The reply shows the
                // accepted SxC form, for example 2x8.
                var mode = Mode.parse(args[2]);
                if (mode == null) return err(sender, "режим: SxC, size 1-8, count 2-8 (например 2x8)");
                am.create(name, p.getWorld().getName(), mode);
                return ok(p, "арена '" + name + "' создана в мире " + p.getWorld().getName() + ", режим " + mode.id());
            }
            case "delete" -> {
                if (args.length < 2) return err(sender, "/sra delete <name>");
                return am.delete(args[1]) ? ok(sender, "удалено.") : err(sender, "нет такой арены");
            }
            case "top" -> {
                if (!(sender instanceof Player p)) return err(sender, "только для игроков");
                if (args.length < 2) return err(sender, "/sra top <kills|deaths|wins|shulkers|clear>");
                // clear is matched before TopType.byName, and it needs a third argument naming the
                // type to remove.
                if (args[1].equalsIgnoreCase("clear")) {
                    TopType ct = args.length > 2 ? TopType.byName(args[2]) : null;
                    if (ct == null) return err(sender, "/sra top clear <тип>");
                    plugin.topsConfig().clear(ct);
                    // Holograms are respawned from the updated config so the change shows at once.
                    plugin.holograms().spawnAll();
                    return ok(sender, "голограмма топа " + ct.name() + " убрана.");
                }
                TopType t = TopType.byName(args[1]);
                if (t == null) return err(sender, "тип: kills/deaths/wins/shulkers");
                // The hologram is placed 1.2 blocks above the player's feet.
                plugin.topsConfig().set(t, p.getLocation().add(0.0, 1.2, 0.0));
                plugin.holograms().spawnAll();
                return ok(sender, "голограмма топа " + t.name() + " установлена.");
            }
            case "template" -> {
                if (args.length < 2) return err(sender, "/sra template <arena>");
                var d = am.get(args[1]);
                if (d == null) return err(sender, "нет такой арены");
                if (d.worldName() == null) return err(sender, "у арены не задан мир");
                sender.sendMessage(Component.text("[SR] сохраняю эталон мира '" + d.worldName() + "'...", NamedTextColor.GRAY));
                // сохранение асинхронное, результат приходит в колбэк
                plugin.worldReset().saveTemplate(d.worldName(), success -> {
                    if (success) {
                        sender.sendMessage(Component.text("[SR] эталон сохранён. Теперь карта будет сбрасываться после каждой игры.",
                                NamedTextColor.GREEN));
                    } else {
                        sender.sendMessage(Component.text("[SR] не удалось сохранить эталон (см. консоль).",
                                NamedTextColor.RED));
                    }
                });
                return true;
            }
            case "selector" -> {
                if (!(sender instanceof Player p)) return err(sender, "только для игроков");
                // Only a second argument of clear removes selectors. Any other second argument, or
                // none, spawns a selector at the player's position.
                if (args.length > 1 && args[1].equalsIgnoreCase("clear")) {
                    NpcManager.removeSelectors(plugin);
                    return ok(p, "NPC выбора игры убраны.");
                }
                NpcManager.spawnSelector(plugin, p.getLocation());
                return ok(p, "NPC выбора игры установлен (ПКМ — меню арен).");
            }
            case "reload" -> {
                // Bukkit's config.yml is reloaded first, then the plugin's other config files, and
                // last the arena definitions.
                plugin.reloadConfig();
                plugin.configs().reloadAll();
                am.loadAll();
                return ok(sender, "конфиги перезагружены (config.yml, shop.yml, upgrades.yml, арены).");
            }
            case "setlobby" -> {
                if (!(sender instanceof Player p)) return err(sender, "только для игроков");
                plugin.arenas().setLobby(p.getLocation());
                return ok(p, "глобальное лобби установлено.");
            }
            case "list" -> {
                if (am.all().isEmpty()) return ok(sender, "арен нет.");
                for (var d : am.all()) {
                    // validate returns null when the arena is ready and a reason text otherwise.
                    // That choice sets both the mark and the colour (green or yellow) of the line.
                    var v = d.validate();
                    sender.sendMessage(Component.text("• " + d.name + " [" + d.mode().id() + "] мир=" + d.worldName()
                            + (v == null ? " ✔" : " ✖ " + v), v == null ? NamedTextColor.GREEN : NamedTextColor.YELLOW));
                }
                return true;
            }
            case "info" -> {
                // With no name, null is passed to get. A null result is reported as an unknown
                // arena.
                var d = am.get(args.length > 1 ? args[1] : null);
                if (d == null) return err(sender, "нет такой арены");
                sender.sendMessage(Component.text("Арена " + d.name + " [" + d.mode().id() + "] мир=" + d.worldName(), NamedTextColor.GOLD));
                // For each team of the mode, this shows whether a spawn point and a shulker point
                // are set, coloured with the team's colour.
                for (TeamColor t : d.teams()) {
                    sender.sendMessage(Component.text("  " + t.name() + ": spawn=" + d.teamSpawns().containsKey(t)
                            + " shulker=" + d.shulkerPoints().containsKey(t), t.color));
                }
                sender.sendMessage(Component.text("  спавнеров=" + d.spawners().size() + " магазинов=" + d.shopNpcs().size()
                        + " улучшателей=" + d.upgraderNpcs().size() + " pregame=" + (d.pregame() != null), NamedTextColor.GRAY));
                var v = d.validate();
                sender.sendMessage(v == null ? Component.text("  готова ✔", NamedTextColor.GREEN)
                        : Component.text("  не готова: " + v, NamedTextColor.RED));
                return true;
            }
            case "setup" -> {
                if (!(sender instanceof Player p)) return err(sender, "только для игроков");
                // setup needs at least the arena name and the step name. The step's own argument,
                // if any, is checked inside setup.
                if (args.length < 3) return err(sender, "/sra setup <name> <spawn|shulker|spawner|shop|upgrader|pregame|spectator|mode|clear> ...");
                var d = am.get(args[1]);
                if (d == null) return err(sender, "нет такой арены");
                return setup(p, d, args);
            }
            default -> { return err(sender, "неизвестная подкоманда"); }
        }
    }

    /** Шаги setup: точка берётся из текущей позиции игрока. */
    private boolean setup(Player p, ArenaDef d, String[] a) {
        // The location is read once, and every step records this same point.
        Location here = p.getLocation();
        String what = a[2].toLowerCase(Locale.ROOT);
        switch (what) {
            case "spawn" -> {
                // The colour must be one of the teams in the arena's current mode. With no fourth
                // argument, t is null and the same error is sent.
                TeamColor t = a.length > 3 ? TeamColor.byName(a[3]) : null;
                if (t == null || !d.teams().contains(t)) return err(p, "цвет должен входить в режим: " + idList(d.teams()));
                // put replaces any earlier spawn of this team, so each team keeps at most one
                // spawn.
                d.teamSpawns().put(t, here); d.save();
                return ok(p, "spawn " + t.name() + " установлен.");
            }
            case "shulker" -> {
                TeamColor t = a.length > 3 ? TeamColor.byName(a[3]) : null;
                if (t == null || !d.teams().contains(t)) return err(p, "цвет должен входить в режим: " + idList(d.teams()));
                d.shulkerPoints().put(t, here); d.save();
                return ok(p, "shulker " + t.name() + " установлен.");
            }
            case "spawner" -> {
                ArenaDef.SpawnerType st;
                // The type name is upper-cased for valueOf, so gold becomes GOLD. A missing
                // argument passes an empty string, which valueOf rejects, and that lands in the
                // same error.
                try { st = ArenaDef.SpawnerType.valueOf(a.length > 3 ? a[3].toUpperCase(Locale.ROOT) : ""); }
                catch (IllegalArgumentException e) { return err(p, "тип: iron/gold/crystal"); }
                // Spawners are appended, never replaced, so running this twice at one spot adds
                // two spawners.
                d.spawners().add(new ArenaDef.SpawnerPoint(st, here)); d.save();
                return ok(p, "спавнер " + st.name() + " добавлен (всего " + d.spawners().size() + ").");
            }
            // Shops, upgraders and TP NPCs are appended to their lists. Each reply reports the new
            // list size.
            case "shop" -> { d.shopNpcs().add(here); d.save(); return ok(p, "магазин добавлен (" + d.shopNpcs().size() + ")."); }
            case "upgrader" -> { d.upgraderNpcs().add(here); d.save(); return ok(p, "улучшатель добавлен (" + d.upgraderNpcs().size() + ")."); }
            case "tp" -> { d.tpNpcs().add(here); d.save(); return ok(p, "ТП-NPC добавлен (" + d.tpNpcs().size() + ")."); }
            // Pregame and spectator are single points; setting one again overwrites it.
            case "pregame" -> { d.pregame(here); d.save(); return ok(p, "точка выбора команды установлена."); }
            case "spectator" -> { d.spectator(here); d.save(); return ok(p, "точка зрителей установлена."); }
            case "mode" -> {
                var m = Mode.parse(a.length > 3 ? a[3] : "");
                if (m == null) return err(p, "режим SxC (например 2x8)");
                // Changing the mode leaves existing spawns and shulker points untouched. The reply
                // reminds the admin to check that all m.teamCount() teams have points.
                d.mode(m); d.save();
                return ok(p, "режим изменён на " + m.id() + " (проверь, что у всех " + m.teamCount() + " команд заданы точки).");
            }
            case "clear" -> {
                // An unknown or missing target returns an error before save, so nothing is
                // written.
                String target = a.length > 3 ? a[3].toLowerCase(Locale.ROOT) : "";
                switch (target) {
                    case "spawners" -> d.spawners().clear();
                    case "shops" -> d.shopNpcs().clear();
                    case "upgraders" -> d.upgraderNpcs().clear();
                    case "tp" -> d.tpNpcs().clear();
                    default -> { return err(p, "clear <spawners|shops|upgraders|tp>"); }
                }
                d.save(); return ok(p, "очищено.");
            }
            default -> { return err(p, "неизвестный параметр setup"); }
        }
    }

    /**
     * Lower-cased team names joined with commas, for example RED and BLUE become "red, blue".
     */
    private String idList(List<TeamColor> ts) {
        List<String> n = new ArrayList<>();
        for (TeamColor t : ts) n.add(t.name().toLowerCase(Locale.ROOT));
        return String.join(", ", n);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        List<String> out = new ArrayList<>();
        ArenaManager am = plugin.arenas();
        // These are the first-argument suggestions. They include top, template and selector, which
        // the bare usage message does not list.
        if (args.length == 1) out.addAll(List.of("create", "delete", "list", "info", "setup", "setlobby", "reload", "top", "template", "selector"));
        else if (args.length == 2 && List.of("delete", "info", "setup", "template").contains(args[0].toLowerCase(Locale.ROOT))) out.addAll(am.names());
        else if (args.length == 2 && args[0].equalsIgnoreCase("top")) out.addAll(List.of("kills","deaths","wins","shulkers","clear"));
        else if (args.length == 3 && args[0].equalsIgnoreCase("setup")) out.addAll(List.of("spawn","shulker","spawner","shop","upgrader","tp","pregame","spectator","mode","clear"));
        else if (args.length == 4 && args[0].equalsIgnoreCase("setup")) {
            switch (args[2].toLowerCase(Locale.ROOT)) {
                // The colour list is fixed and is not narrowed to the arena's mode, so it can
                // suggest colours that spawn or shulker will reject.
                case "spawn", "shulker" -> out.addAll(List.of("red","blue","green","yellow","aqua","white","pink","gray"));
                case "spawner" -> out.addAll(List.of("iron","gold","crystal"));
                case "clear" -> out.addAll(List.of("spawners","shops","upgraders","tp"));
                default -> {}
            }
        }
        // With no arguments, last is empty and every suggestion is kept. Typing se keeps setup,
        // setlobby and selector.
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        // The match ignores case on both sides, and it runs after every branch, including the one
        // that suggests arena names.
        out.removeIf(s -> !s.toLowerCase(Locale.ROOT).startsWith(last));
        return out;
    }
}
