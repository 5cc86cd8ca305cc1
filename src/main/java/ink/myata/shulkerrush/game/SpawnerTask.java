/*
 * Drops iron and gold at the arena's non-crystal spawner points on countdowns that run once per
 * game tick. start gives each point its interval, and tick decrements every counter. When a
 * counter runs out, tick reloads the interval and calls emit, which either puts the item into a
 * nearby playing player's inventory or drops it. Intervals come from a config list indexed by the
 * spawner level of the team that owns the point.
 */
package ink.myata.shulkerrush.game;

import ink.myata.shulkerrush.ShulkerRushPlugin;
import ink.myata.shulkerrush.arena.ArenaDef;
import ink.myata.shulkerrush.arena.TeamColor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/** Periodically drops resources at spawners; rate scales with the owning team's spawner upgrade. */
public class SpawnerTask {

    private final ShulkerRushPlugin plugin;
    private final GameInstance game;
    /**
     * Game ticks left until each point's next drop; crystal points never get an entry.
     */
    private final Map<ArenaDef.SpawnerPoint, Integer> counters = new HashMap<>();
    private BukkitRunnable task;

    public SpawnerTask(ShulkerRushPlugin plugin, GameInstance game) {
        this.plugin = plugin;
        this.game = game;
    }

    public void start() {
        for (ArenaDef.SpawnerPoint p : game.def().spawners()) {
            if (p.type() == ArenaDef.SpawnerType.CRYSTAL) continue; // crystal handled by CrystalGrower
            counters.put(p, timerFor(p));
        }
        task = new BukkitRunnable() {
            @Override public void run() { tick(); }
        };
        task.runTaskTimer(plugin, 1L, 1L);
    }

    public void stop() {
        if (task != null) task.cancel();
        counters.clear();
    }

    private void tick() {
        for (Map.Entry<ArenaDef.SpawnerPoint, Integer> e : counters.entrySet()) {
            int left = e.getValue() - 1;
            if (left > 0) { e.setValue(left); continue; }
            // Recomputing the interval here lets a spawner upgrade take effect from the next
            // cycle; e.g. a counter at 1 becomes 0, is refilled and emits. Setting values through
            // the entry is not a structural change, so it is allowed while iterating.
            e.setValue(timerFor(e.getKey()));
            emit(e.getKey());
        }
    }

    private void emit(ArenaDef.SpawnerPoint p) {
        Material mat = switch (p.type()) {
            case IRON -> Material.IRON_INGOT;
            case GOLD -> Material.GOLD_INGOT;
            case CRYSTAL -> Material.AMETHYST_SHARD;
        };
        Location loc = p.loc().clone().add(0, 0.2, 0);
        ItemStack stack = new ItemStack(mat, 1);

        // If a playing player is within 1.5 blocks — give directly into inventory
        Player near = null;
        for (Player pl : loc.getWorld().getPlayers()) {
            // 2.25 is 1.5 squared; the first matching player in the world's player list receives
            // the item.
            if (game.isPlaying(pl) && pl.getLocation().distanceSquared(loc) <= 2.25) {
                near = pl; break;
            }
        }
        if (near != null) {
            var leftover = near.getInventory().addItem(stack);
            // The stack holds one item, so a non-empty leftover means nothing was added, and
            // dropping it below cannot duplicate it.
            if (leftover.isEmpty()) {
                near.playSound(near.getLocation(), Sound.ENTITY_ITEM_PICKUP, 0.2f, 1.5f);
                return;
            }
        }
        Item item = loc.getWorld().dropItem(loc, stack);
        item.setVelocity(new Vector(0, 0.10, 0));
    }

    private int timerFor(ArenaDef.SpawnerPoint p) {
        String key = switch (p.type()) {
            case IRON -> "spawners.iron";
            case GOLD -> "spawners.gold";
            case CRYSTAL -> "spawners.crystal";
        };
        List<Integer> list = plugin.getConfig().getIntegerList(key);
        // A missing or empty list falls back to a single entry of 40 ticks.
        if (list.isEmpty()) list = List.of(40);
        // level of the owning team (first team whose shulker point is within the own-radius)
        int level = 0;
        TeamData owner = owningTeam(p);
        if (owner != null) level = owner.spawnerLevel;
        // Levels past the list use its last entry: with [40, 30, 20], level 5 uses 20, and an
        // unowned spawner uses 40. Math.max stops a zero or negative entry from stalling the
        // countdown.
        if (level >= list.size()) level = list.size() - 1;
        return Math.max(1, list.get(level));
    }

    private TeamData owningTeam(ArenaDef.SpawnerPoint p) {
        double radius = plugin.getConfig().getDouble("spawners.own-radius", 20);
        double r2 = radius * radius;
        for (Map.Entry<TeamColor, Location> e : game.def().shulkerPoints().entrySet()) {
            // Bukkit's distanceSquared throws for locations in different worlds, so those shulker
            // points are skipped.
            if (!e.getValue().getWorld().equals(p.loc().getWorld())) continue;
            // The default radius 20 gives r2 of 400; the first team within range, in the map's
            // iteration order, owns the spawner.
            if (e.getValue().distanceSquared(p.loc()) <= r2) return game.data(e.getKey());
        }
        return null;
    }
}
