package ink.myata.shulkerrush.listener;

import ink.myata.shulkerrush.ShulkerRushPlugin;
import ink.myata.shulkerrush.game.GameInstance;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

/** Смерть в игре (без ванильной смерти), души и статистика за убийства, выход и возврат в игру. */
public class PlayerListener implements Listener {

    private final ShulkerRushPlugin plugin;
    /** Вышедшие участники идущих игр: таймер выбывания, если не вернутся. */
    private final Map<UUID, BukkitTask> offline = new HashMap<>();

    public PlayerListener(ShulkerRushPlugin plugin) { this.plugin = plugin; }

    /** Lethal damage in a running game is cancelled and goes through handleDeath, which needs a living player. */
    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player p)) return;
        GameInstance game = plugin.arenas().byPlayer(p);
        if (game == null || !game.isRunning() || !game.isPlaying(p)) return;
        if (p.getHealth() - event.getFinalDamage() > 0) return;
        event.setCancelled(true);
        if (event instanceof EntityDamageByEntityEvent byEntity && byEntity.getDamager() instanceof Player killer
                && killer != p && game.isPlaying(killer) && game.teamOf(killer) != game.teamOf(p)) {
            game.addSouls(killer.getUniqueId(), plugin.getConfig().getInt("game.kill-souls", 1));
            plugin.stats().increment(killer.getUniqueId(), killer.getName(), "kills");
        }
        plugin.stats().increment(p.getUniqueId(), p.getName(), "deaths");
        game.handleDeath(p);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player p = event.getPlayer();
        GameInstance game = plugin.arenas().byPlayer(p);
        if (game == null) return;
        // Лобби, отсчёт и зрители просто покидают арену; участник идущей игры остаётся к ней привязан.
        if (!game.isRunning() || !game.isPlaying(p)) { game.leave(p); return; }
        UUID u = p.getUniqueId();
        int ticks = 20 * plugin.getConfig().getInt("game.rejoin-seconds", 60);
        BukkitTask old = offline.put(u, plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            offline.remove(u);
            if (plugin.getServer().getPlayer(u) != null || !game.isRunning()) return;
            var d = game.data(game.teamOfId(u));
            if (d != null) game.eliminateOffline(u, d);
        }, ticks));
        if (old != null) old.cancel();
    }

    /**
     * A player still bound to an arena comes back through join, which returns a playing member to the game;
     * one eliminated while away leaves the arena for the hub.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        BukkitTask pending = offline.remove(p.getUniqueId());
        if (pending != null) pending.cancel();
        GameInstance game = plugin.arenas().byPlayer(p);
        if (game == null) return;
        if (game.isPlaying(p)) game.join(p); else game.leave(p);
    }
}
