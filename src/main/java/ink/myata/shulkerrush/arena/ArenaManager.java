/*
 * Keeps every arena definition, the shared lobby point, one game session per arena and a map from
 * player UUID to their game. Definitions are read from disk by loadAll and changed through create
 * and delete. Sessions are built on demand by instance and stay cached until loadAll drops idle
 * ones or delete removes one. Arena and session maps share the same lower-case arena name as key,
 * so lookups ignore case while each ArenaDef keeps its original name for its file.
 */
package ink.myata.shulkerrush.arena;

import ink.myata.shulkerrush.ShulkerRushPlugin;
import ink.myata.shulkerrush.game.GameInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Хранит определения арен (arenas/<name>.yml), общий lobby, лениво
 * создаваемые через {@link #instance} GameInstance и индекс {игрок→игра}.
 */
public class ArenaManager {

    private final ShulkerRushPlugin plugin;
    private final File dir; // arenas/
    private final File lobbyFile;

    /**
     * Key is the lower-cased arena name; values keep load or creation order, which all(), names()
     * and byWorld follow.
     */
    private final Map<String, ArenaDef> arenas = new LinkedHashMap<>();            // key = name lc
    /** рантайм-игры — создаются лениво через instance(). */
    private final Map<String, GameInstance> instances = new LinkedHashMap<>();
    /**
     * Filled only through bindPlayer and unbindPlayer; the manager never changes it on its own.
     */
    private final Map<UUID, GameInstance> playerInstance = new HashMap<>();

    /**
     * Stays null until setLobby or a successful loadLobby; loadAll does not clear it, so an
     * unreadable lobby.yml leaves the earlier value.
     */
    private Location lobby;

    public ArenaManager(ShulkerRushPlugin plugin) {
        this.plugin = plugin;
        this.dir = new File(plugin.getDataFolder(), "arenas");
        this.lobbyFile = new File(plugin.getDataFolder(), "lobby.yml");
    }

    public ShulkerRushPlugin plugin() { return plugin; }
    public File dir() { return dir; }

    /** Грузит только yml-определения. Живых GameInstance не создаёт. */
    public void loadAll() {
        // Definitions are reset. Idle sessions are dropped, so the next one is built from the fresh
        // definition (and a reloaded world); active sessions keep the ArenaDef they were built with.
        arenas.clear();
        // Active sessions keep their entry and stay reachable through byName and byWorld.
        instances.values().removeIf(i -> !i.isActive());
        dir.mkdirs();
        // listFiles returns null when the folder cannot be read, which the null check below
        // covers.
        File[] files = dir.listFiles((d, n) -> n.toLowerCase(Locale.ROOT).endsWith(".yml"));
        if (files != null) for (File f : files) {
            // Cuts the 4-character extension: "Castle.yml" gives name "Castle" and key "castle".
            // Two files whose names differ only in case share one key, and the one read later
            // wins.
            String name = f.getName().substring(0, f.getName().length() - 4);
            ArenaDef def = new ArenaDef(dir, name);
            def.load();
            arenas.put(name.toLowerCase(Locale.ROOT), def);
        }
        loadLobby();
        plugin.getLogger().info("Loaded " + arenas.size() + " arena(s).");
    }

    /**
     * A null name gives null instead of failing on toLowerCase.
     */
    public ArenaDef get(String name) { return name == null ? null : arenas.get(name.toLowerCase(Locale.ROOT)); }
    public boolean exists(String name) { return get(name) != null; }

    public ArenaDef create(String name, String worldName, Mode mode) {
        ArenaDef def = new ArenaDef(dir, name);
        def.worldName(worldName);
        def.mode(mode);
        // Written to disk at once; an existing definition with the same lower-case name is
        // replaced in the map.
        def.save();
        arenas.put(name.toLowerCase(Locale.ROOT), def);
        return def;
    }

    public boolean delete(String name) {
        ArenaDef def = get(name);
        if (def == null) return false;
        // A session is taken out of the index and stopped before the file and definition are
        // removed.
        GameInstance inst = instances.remove(name.toLowerCase(Locale.ROOT)); // если живая — прибить
        if (inst != null) inst.forceStop();
        def.deleteFile();
        arenas.remove(name.toLowerCase(Locale.ROOT));
        return true;
    }

    /**
     * Both return copies, so callers may change them freely; names() gives the lower-case keys.
     */
    public List<ArenaDef> all() { return new ArrayList<>(arenas.values()); }
    public List<String> names() { return new ArrayList<>(arenas.keySet()); }

    /**
     * Лениво отдаёт (или создаёт) сессию для определения. НЕ перезаписывает
     * уже существующую сессию этой арены.
     */
    public GameInstance instance(ArenaDef def) {
        // computeIfAbsent returns the cached session if one exists for this name, so a later call
        // with a newer ArenaDef still gets the old session.
        return instances.computeIfAbsent(def.name.toLowerCase(Locale.ROOT),
                k -> new GameInstance(plugin, def));
    }

    public GameInstance byName(String name) { ArenaDef d = get(name); return d == null ? null : instance(d); }

    /** активная игра по её миру — null если таковой нет. */
    public GameInstance byWorld(World w) {
        if (w == null) return null;
        // Several arenas may use one world; the first active session in map order is returned.
        // Sessions are only looked up, never created.
        for (ArenaDef def : arenas.values()) {
            if (w.getName().equals(def.worldName())) {
                GameInstance inst = instances.get(def.name.toLowerCase(Locale.ROOT));
                if (inst != null && inst.isActive()) return inst;
            }
        }
        return null;
    }
    public GameInstance byPlayer(Player p) { return playerInstance.get(p.getUniqueId()); }
    public void bindPlayer(UUID u, GameInstance inst) { playerInstance.put(u, inst); }
    public void unbindPlayer(UUID u) { playerInstance.remove(u); }

    public List<GameInstance> running() {
        List<GameInstance> out = new ArrayList<>();
        for (GameInstance i : instances.values()) if (i.isActive()) out.add(i);
        return out;
    }

    /** останавливает все сессии. */
    public void stopAll() {
        // Walks a copy of the values so changes to instances during forceStop cannot disturb the
        // loop; the entries themselves are not removed.
        for (GameInstance i : new ArrayList<>(instances.values())) i.forceStop();
    }

    // ---------- lobby (общий для всех арен) ----------
    public Location lobby() { return lobby; }
    public void setLobby(Location l) {
        this.lobby = l;
        YamlConfiguration y = new YamlConfiguration();
        // Needs a location with a world. The flat keys match what loadLobby reads; a failed save
        // is logged while the in-memory lobby is already set.
        y.set("world", l.getWorld().getName());
        y.set("x", l.getX()); y.set("y", l.getY()); y.set("z", l.getZ());
        y.set("yaw", l.getYaw()); y.set("pitch", l.getPitch());
        try { y.save(lobbyFile); } catch (Exception e) { plugin.getLogger().severe("save lobby: " + e.getMessage()); }
    }
    /**
     * Without a lobby, falls back to the spawn of the first world in Bukkit.getWorlds().
     */
    public Location lobbyOrSpawn() { return lobby != null ? lobby : Bukkit.getWorlds().get(0).getSpawnLocation(); }

    private void loadLobby() {
        // A missing file or an unloaded world leaves lobby unchanged.
        if (!lobbyFile.exists()) return;
        YamlConfiguration y = YamlConfiguration.loadConfiguration(lobbyFile);
        World w = Bukkit.getWorld(y.getString("world", ""));
        if (w == null) return;
        lobby = new Location(w, y.getDouble("x"), y.getDouble("y"), y.getDouble("z"),
                (float) y.getDouble("yaw"), (float) y.getDouble("pitch"));
    }
}
