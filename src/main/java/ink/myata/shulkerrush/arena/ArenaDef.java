/*
 * Holds one arena's setup (world, mode, team spawns and shulker points, resource spawners, NPC
 * spots, the pregame and spectator points) and moves it to and from its own YAML file. load fills
 * the fields from disk, callers change them through the getters and setters, and save writes the
 * whole state back. validate says whether the arena is ready for a game, using Mode.teams() to
 * decide which team colors must be configured. Locations go through private helpers in two shapes:
 * named sections for single points and flat maps inside lists.
 */
package ink.myata.shulkerrush.arena;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** Определение арены — координаты/настройки, сохраняются в arenas/<name>.yml. Мутабельно. */
public class ArenaDef {

    /**
     * save writes these names in lower case and load upper-cases them again, so a type name
     * outside these three makes load skip that spawner.
     */
    public enum SpawnerType { IRON, GOLD, CRYSTAL }
    public record SpawnerPoint(SpawnerType type, Location loc) {}

    /**
     * Keeps the case it was given; it names the file and appears in validate messages, while
     * ArenaManager indexes arenas by its lower-case form.
     */
    public final String name;
    /**
     * Set once as <dir>/<name>.yml; load, save and deleteFile all work on this path.
     */
    private final File file;

    private String worldName;
    /**
     * Used until mode(...) or load replaces it; load keeps the current value when the stored mode
     * cannot be parsed.
     */
    private Mode mode = new Mode(2, 8);
    /**
     * May hold points for any color, including colors outside the current mode; save writes all of
     * them but validate only checks teams().
     */
    private final Map<TeamColor, Location> teamSpawns = new EnumMap<>(TeamColor.class);
    private final Map<TeamColor, Location> shulkerPoints = new EnumMap<>(TeamColor.class);
    /**
     * Lists keep insertion order, and save and load preserve that order.
     */
    private final List<SpawnerPoint> spawners = new ArrayList<>();
    private final List<Location> shopNpcs = new ArrayList<>();
    private final List<Location> upgraderNpcs = new ArrayList<>();
    private final List<Location> tpNpcs = new ArrayList<>();
    private Location pregame;   // точка экрана выбора команды
    private Location spectator; // зона спектера

    public ArenaDef(File dir, String name) {
        this.name = name;
        this.file = new File(dir, name + ".yml");
    }

    public String worldName() { return worldName; }
    public void worldName(String w) { this.worldName = w; }
    public Mode mode() { return mode; }
    public void mode(Mode m) { this.mode = m; }
    /**
     * These getters return the live collections, so callers edit points in place; the edits reach
     * disk only when save runs.
     */
    public Map<TeamColor, Location> teamSpawns() { return teamSpawns; }
    public Map<TeamColor, Location> shulkerPoints() { return shulkerPoints; }
    public List<SpawnerPoint> spawners() { return spawners; }
    public List<Location> shopNpcs() { return shopNpcs; }
    public List<Location> upgraderNpcs() { return upgraderNpcs; }
    public List<Location> tpNpcs() { return tpNpcs; }
    public Location pregame() { return pregame; }
    public void pregame(Location l) { this.pregame = l; }
    public Location spectator() { return spectator; }
    public void spectator(Location l) { this.spectator = l; }

    /** команды, участвующие в этой арене (первые teamCount из списка цветов). */
    public List<TeamColor> teams() { return mode.teams(); }

    /** null если готова к игре, иначе сообщение-причина. */
    public String validate() {
        // Coordinates are not checked here, only that the arena's world is loaded right now; a
        // null worldName still gives a message.
        if (worldName == null || Bukkit.getWorld(worldName) == null) return "мир '" + worldName + "' не загружен";
        int teamsConfigured = 0;
        // Walks only the first teamCount colors; each must have both points or neither.
        for (TeamColor t : teams()) {
            boolean hasSpawn = teamSpawns.containsKey(t);
            boolean hasShulker = shulkerPoints.containsKey(t);
            if (hasSpawn != hasShulker) return "у команды " + t.name() + " задан только спавн или только шалкер";
            if (hasSpawn) teamsConfigured++;
        }
        // Example: mode 2x4 checks RED, BLUE, GREEN, YELLOW; if YELLOW has neither point the loop
        // counts 3 and this returns "3 of 4".
        if (teamsConfigured < mode.teamCount()) return "настроено команд: " + teamsConfigured + " из " + mode.teamCount() + " (нужны spawn+shulker всем)";
        if (pregame == null) return "не задана точка выбора команды (/sra setup " + name + " pregame)";
        return null; // готова (spawners/шопы не обязательны)
    }

    // ---------- IO ----------
    public void load() {
        // With no file the fields keep their values, which for a fresh ArenaDef are the defaults.
        if (!file.exists()) return;
        YamlConfiguration y = YamlConfiguration.loadConfiguration(file);
        worldName = y.getString("world");
        // A missing key falls back to "2x8"; an invalid string makes parse return null and the
        // current mode stays.
        Mode m = Mode.parse(y.getString("mode", "2x8"));
        if (m != null) mode = m;

        this.pregame = readLoc(y.getConfigurationSection("pregame"));
        this.spectator = readLoc(y.getConfigurationSection("spectator"));

        // Cleared first so a repeated load does not keep points from an earlier read.
        teamSpawns.clear(); shulkerPoints.clear();
        ConfigurationSection ts = y.getConfigurationSection("teams");
        if (ts != null) for (String key : ts.getKeys(false)) {
            // Keys are written in lower case by save; byName upper-cases them and returns null for
            // unknown colors, which are skipped.
            TeamColor t = TeamColor.byName(key);
            if (t == null) continue;
            // Paths are relative to the teams section, e.g. "red.spawn"; a team with only one of
            // the two points still loads, and validate reports it.
            Location sp = readLoc(ts.getConfigurationSection(key + ".spawn"));
            Location sh = readLoc(ts.getConfigurationSection(key + ".shulker"));
            if (sp != null) teamSpawns.put(t, sp);
            if (sh != null) shulkerPoints.put(t, sh);
        }

        spawners.clear();
        for (Map<?, ?> mm : y.getMapList("spawners")) {
            try {
                // A missing type becomes the text "null", valueOf throws IllegalArgumentException,
                // and the catch below skips that entry.
                SpawnerType type = SpawnerType.valueOf(String.valueOf(mm.get("type")).toUpperCase(Locale.ROOT));
                Location l = readLocMap(mm);
                // readLocMap returns null when the point's world is not loaded, so such a spawner
                // is dropped from memory and from the next save.
                if (l != null) spawners.add(new SpawnerPoint(type, l));
            } catch (IllegalArgumentException ignored) {}
        }
        shopNpcs.clear();
        for (Map<?, ?> mm : y.getMapList("shops")) { Location l = readLocMap(mm); if (l != null) shopNpcs.add(l); }
        upgraderNpcs.clear();
        for (Map<?, ?> mm : y.getMapList("upgraders")) { Location l = readLocMap(mm); if (l != null) upgraderNpcs.add(l); }
        tpNpcs.clear();
        for (Map<?, ?> mm : y.getMapList("tpnpcs")) { Location l = readLocMap(mm); if (l != null) tpNpcs.add(l); }
    }

    public void save() {
        // Built from an empty config each time, so the file ends up holding exactly the current
        // fields and nothing else.
        YamlConfiguration y = new YamlConfiguration();
        y.set("world", worldName);
        y.set("mode", mode.id());
        if (pregame != null) writeLoc(y.createSection("pregame"), pregame);
        if (spectator != null) writeLoc(y.createSection("spectator"), spectator);
        // Iterates every color rather than teams(), so points for colors beyond the current mode
        // survive a save.
        for (TeamColor t : TeamColor.values()) {
            String base = "teams." + t.name().toLowerCase(Locale.ROOT);
            if (teamSpawns.containsKey(t)) writeLoc(y.createSection(base + ".spawn"), teamSpawns.get(t));
            if (shulkerPoints.containsKey(t)) writeLoc(y.createSection(base + ".shulker"), shulkerPoints.get(t));
        }
        List<Map<String, Object>> sp = new ArrayList<>();
        // locMap gives the position keys, then the spawner type is added in lower case.
        for (SpawnerPoint p : spawners) { Map<String, Object> mm = locMap(p.loc()); mm.put("type", p.type().name().toLowerCase(Locale.ROOT)); sp.add(mm); }
        y.set("spawners", sp);
        List<Map<String, Object>> shops = new ArrayList<>(); for (Location l : shopNpcs) shops.add(locMap(l)); y.set("shops", shops);
        List<Map<String, Object>> ups = new ArrayList<>(); for (Location l : upgraderNpcs) ups.add(locMap(l)); y.set("upgraders", ups);
        List<Map<String, Object>> tps = new ArrayList<>(); for (Location l : tpNpcs) tps.add(locMap(l)); y.set("tpnpcs", tps);
        // mkdirs lets the first save of a new arena create arenas/; an IOException is only logged,
        // so callers do not see the failure.
        try { file.getParentFile().mkdirs(); y.save(file); }
        catch (IOException e) { Bukkit.getLogger().severe("[ShulkerRush] save arena " + name + ": " + e.getMessage()); }
    }

    public boolean deleteFile() { return file.delete(); }

    // ---------- helpers ----------
    private static Location readLoc(ConfigurationSection s) {
        if (s == null) return null;
        // If the stored world is not loaded this returns null and the caller leaves that point
        // unset.
        World world = Bukkit.getWorld(s.getString("world", ""));
        if (world == null) return null;
        // Absent coordinate keys read as 0 through getDouble's default.
        return new Location(world, s.getDouble("x"), s.getDouble("y"), s.getDouble("z"),
                (float) s.getDouble("yaw"), (float) s.getDouble("pitch"));
    }

    private static Location readLocMap(Map<?, ?> m) {
        Object w = m.get("world");
        World world = Bukkit.getWorld(w == null ? "" : String.valueOf(w));
        if (world == null) return null;
        return new Location(world, num(m.get("x")), num(m.get("y")), num(m.get("z")),
                (float) num(m.get("yaw")), (float) num(m.get("pitch")));
    }

    /**
     * Anything that is not a Number, including a missing key, reads as 0, e.g. an entry with no
     * "pitch" gets pitch 0.
     */
    private static double num(Object o) { return o instanceof Number n ? n.doubleValue() : 0D; }

    /**
     * Requires a location with a world; writes the same keys readLoc reads back.
     */
    private static void writeLoc(ConfigurationSection s, Location l) {
        s.set("world", l.getWorld().getName());
        s.set("x", l.getX()); s.set("y", l.getY()); s.set("z", l.getZ());
        s.set("yaw", l.getYaw()); s.set("pitch", l.getPitch());
    }

    private static Map<String, Object> locMap(Location l) {
        // LinkedHashMap keeps world, x, y, z, yaw, pitch in that order inside each YAML list
        // entry; the keys match readLocMap.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("world", l.getWorld().getName());
        m.put("x", l.getX()); m.put("y", l.getY()); m.put("z", l.getZ());
        m.put("yaw", l.getYaw()); m.put("pitch", l.getPitch());
        return m;
    }
}
