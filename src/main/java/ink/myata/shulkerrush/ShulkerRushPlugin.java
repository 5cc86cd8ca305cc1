/*
 * Starts the ShulkerRush minigame when the plugin is enabled. It builds the shared services in
 * dependency order, wires the sr and sra commands, registers the event listeners and starts two
 * repeating tasks that run once per second. A static instance lets other classes reach the
 * services through get() and the accessors. Every accessor returns null until onEnable has run.
 * onDisable stops the arenas and closes the stats store, skipping any service that was never
 * created.
 */
package ink.myata.shulkerrush;

import ink.myata.shulkerrush.arena.ArenaAdminCommand;
import ink.myata.shulkerrush.arena.ArenaManager;
import ink.myata.shulkerrush.config.ConfigFiles;
import ink.myata.shulkerrush.game.WorldReset;
import ink.myata.shulkerrush.listener.BlockRulesListener;
import ink.myata.shulkerrush.listener.CrystalListener;
import ink.myata.shulkerrush.listener.PlayerListener;
import ink.myata.shulkerrush.listener.ShulkerListener;
import ink.myata.shulkerrush.listener.TpNpcListener;
import ink.myata.shulkerrush.lobby.GameSelectMenu;
import ink.myata.shulkerrush.lobby.LobbyItems;
import ink.myata.shulkerrush.lobby.LobbyListener;
import ink.myata.shulkerrush.lobby.TeamSelectListener;
import ink.myata.shulkerrush.scoreboard.ScoreboardService;
import ink.myata.shulkerrush.setup.SrCommand;
import ink.myata.shulkerrush.shop.ShopListener;
import ink.myata.shulkerrush.shop.UpgradeListener;
import ink.myata.shulkerrush.stats.HologramManager;
import ink.myata.shulkerrush.stats.StatsStore;
import ink.myata.shulkerrush.stats.TopsConfig;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;

public final class ShulkerRushPlugin extends JavaPlugin {

    /**
     * Assigned at the start of onEnable, so get() returns null before the plugin is enabled.
     */
    private static ShulkerRushPlugin instance;
    private ArenaManager arenaManager;
    private WorldReset worldReset;
    private ConfigFiles configs;
    private ScoreboardService scoreboards;
    private StatsStore stats;
    private TopsConfig topsConfig;
    private HologramManager holograms;

    public static ShulkerRushPlugin get() {
        return instance;
    }

    public ArenaManager arenas() {
        return arenaManager;
    }

    public WorldReset worldReset() {
        return worldReset;
    }

    public ConfigFiles configs() {
        return configs;
    }

    public ScoreboardService scoreboards() {
        return scoreboards;
    }

    public StatsStore stats() {
        return stats;
    }

    public TopsConfig topsConfig() {
        return topsConfig;
    }

    public HologramManager holograms() {
        return holograms;
    }

    @Override
    public void onEnable() {
        instance = this;
        // Writes the bundled config.yml only if none exists yet. It must run before
        // ConfigFiles.loadAll reads the configuration.
        saveDefaultConfig();

        configs = new ConfigFiles(this);
        configs.loadAll();
        scoreboards = new ScoreboardService(this);
        stats = new StatsStore(this);
        stats.open();
        // The tops config is loaded before HologramManager is built, so the manager receives an
        // already populated TopsConfig.
        topsConfig = new TopsConfig(this);
        topsConfig.load();
        holograms = new HologramManager(this, topsConfig);
        arenaManager = new ArenaManager(this);
        arenaManager.loadAll();

        worldReset = new WorldReset(this);

        SrCommand cmd = new SrCommand(this);
        // getCommand returns null when the command is not declared in plugin.yml, and this call
        // would then throw and abort enabling.
        getCommand("sr").setExecutor(cmd);
        getCommand("sr").setTabCompleter(cmd);

        ArenaAdminCommand arenaCmd = new ArenaAdminCommand(this);
        getCommand("sra").setExecutor(arenaCmd);
        getCommand("sra").setTabCompleter(arenaCmd);

        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new PlayerListener(this), this);
        pm.registerEvents(new ShulkerListener(this), this);
        pm.registerEvents(new CrystalListener(this), this);
        pm.registerEvents(new TpNpcListener(this), this);
        pm.registerEvents(new BlockRulesListener(this), this);
        pm.registerEvents(new ShopListener(this), this);
        pm.registerEvents(new UpgradeListener(this), this);
        // Kept in a local variable so the menu refresh task below can rebuild the same menu.
        LobbyListener lobby = new LobbyListener(this);
        pm.registerEvents(lobby, this);
        pm.registerEvents(new TeamSelectListener(this), this);
        // keep the GUI in sync with live player counts while open
        getServer().getScheduler().runTaskTimer(this, () -> {
            for (Player pl : getServer().getOnlinePlayers()) {
                // Compares the title of the open view, so only players looking at the game select
                // menu are refreshed.
                if (GameSelectMenu.TITLE.equals(pl.getOpenInventory().title())) {
                    Inventory top = pl.getOpenInventory().getTopInventory();
                    // A full menu is built for each viewer on each run.
                    Inventory fresh = lobby.menu().build();
                    // Contents are copied only when the sizes match. A menu that has grown or
                    // shrunk since it was opened keeps its old contents until it is reopened.
                    if (top.getSize() == fresh.getSize()) top.setContents(fresh.getContents());
                }
            }
        }, 20L, 20L);
        // Starts after 20 ticks and repeats every 20 ticks, which is one second at the normal 20
        // ticks per second.
        getServer().getScheduler().runTaskTimer(this, scoreboards::tick, 20L, 20L);
        // reload arenas and refresh holograms whenever a world loads
        pm.registerEvents(new Listener() {
            @EventHandler
            public void onWorldLoad(WorldLoadEvent e) {
                // Fires for every world load, including worlds loaded after enable, and re-reads
                // all arenas each time.
                arenaManager.loadAll();
                // Hologram points are read again too, so a point in the world just loaded is found.
                topsConfig.load();
                // Guarded against null, although onEnable assigns holograms before this listener
                // is registered.
                if (holograms != null) holograms.ensureAndRefresh();
            }
        }, this);

        getLogger().info("ShulkerRush enabled (multi-arena).");
    }

    /** Return a player to the main lobby: survival, no effects, lobby spawn, hub kit. */
    public void sendToHub(Player p) {
        // Clears the game scoreboard before anything else changes on the player.
        scoreboards.clear(p);
        p.setGameMode(GameMode.SURVIVAL);
        // Each active effect is removed by its type, leaving the player with no effects.
        for (PotionEffect e : p.getActivePotionEffects()) {
            p.removePotionEffect(e.getType());
        }
        p.teleport(arenaManager.lobbyOrSpawn());
        LobbyItems.giveHubKit(this, p);
    }

    @Override
    public void onDisable() {
        // Null checks cover a disable that follows an onEnable which failed before these fields
        // were assigned.
        if (arenaManager != null) {
            arenaManager.stopAll();
        }
        if (stats != null) {
            stats.close();
        }
    }
}
