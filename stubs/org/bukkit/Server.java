package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Paper server: its API, and the host's part around one plug-in (make the server in a
 * folder with its primary world "world", enable the plug-in of plugin.yml, connect and disconnect
 * players, advance ticks, disable the plug-in).
 */
public class Server {

    private final File folder;
    private final Logger logger = Logger.getLogger("Server");
    private final List<World> worlds = new ArrayList<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Map<UUID, String> knownNames = new HashMap<>();
    final List<Entity> entities = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private JavaPlugin plugin;
    private boolean echo;

    public Server(File folder) {
        this.folder = folder;
        folder.mkdirs();
        Bukkit.setServer(this);
        new WorldCreator("world").createWorld();
    }

    public File getWorldContainer() { return folder; }
    public Logger getLogger() { return logger; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public List<World> getWorlds() { return new ArrayList<>(worlds); }
    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(online.values()); }
    public Player getPlayer(UUID id) { return online.get(id); }

    public World getWorld(String name) {
        for (World w : worlds) if (w.getName().equals(name)) return w;
        return null;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) { return new OfflinePlayer(id, knownNames.get(id)); }

    public Inventory createInventory(Object holder, int size, Component title) { return new Inventory(size, title); }

    /** Splits the line and hands it to the executor of the plug-in's command of that name. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().split("\\s+");
        PluginCommand cmd = plugin == null ? null : plugin.getCommand(parts[0].toLowerCase());
        if (cmd == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        return cmd.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    void addWorld(World w) {
        worlds.add(w);
        pluginManager.callEvent(new WorldLoadEvent(w));
    }

    /** Refuses the primary world and a world with players in it. */
    public boolean unloadWorld(World world, boolean save) {
        if (worlds.indexOf(world) <= 0 || !world.getPlayers().isEmpty()) return false;
        if (save) world.save();
        for (Entity e : world.getEntitiesByClass(Entity.class)) e.remove();
        worlds.remove(world);
        return true;
    }

    // ---------- the host's part ----------

    /** Prints what players are sent as well (the start's console). */
    public void setEcho(boolean echo) { this.echo = echo; }
    public boolean echo() { return echo; }

    /** Loads the class that plugin.yml names as main and enables it. */
    public JavaPlugin enablePlugin() throws ReflectiveOperationException {
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("plugin.yml not found");
            Map<String, Object> desc = new Yaml().load(in);
            plugin = (JavaPlugin) Class.forName(String.valueOf(desc.get("main"))).getDeclaredConstructor().newInstance();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        plugin.getLogger().info("Enabling " + plugin.getName());
        plugin.onEnable();
        return plugin;
    }

    public void disablePlugin() {
        if (plugin == null) return;
        plugin.getLogger().info("Disabling " + plugin.getName());
        plugin.onDisable();
        pluginManager.unregisterAll();
        scheduler.cancelAll();
        plugin = null;
    }

    /** A player logs in by name (the same name keeps the same id) at the primary world's spawn. */
    public Player connect(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        Player p = new Player(id, name);
        p.teleport(worlds.get(0).getSpawnLocation());
        knownNames.put(id, name);
        online.put(id, p);
        entities.add(p);
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    public void disconnect(Player p) {
        pluginManager.callEvent(new PlayerQuitEvent(p));
        online.remove(p.getUniqueId());
        p.remove();
    }

    /** Waits for the async work started so far, runs one server tick, then waits for the async work it started. */
    public void tick() {
        scheduler.awaitAsync();
        scheduler.tick();
        scheduler.awaitAsync();
    }

    public void tick(int n) { for (int i = 0; i < n; i++) tick(); }
}
