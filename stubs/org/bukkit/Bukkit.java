/*
 * Forwards the static lookups to the Server last passed to setServer, which replaces it silently
 * here, unlike Bukkit, which refuses a second server.
 */
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/** Stand-in for the Paper API: static access to the one running server. */
public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }
    public static void setServer(Server s) { server = s; }

    public static World getWorld(String name) { return server.getWorld(name); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static ScoreboardManager getScoreboardManager() { return server.getScoreboardManager(); }
    public static Logger getLogger() { return server.getLogger(); }
    public static File getWorldContainer() { return server.getWorldContainer(); }
    public static boolean unloadWorld(World world, boolean save) { return server.unloadWorld(world, save); }
}
