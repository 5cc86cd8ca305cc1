/*
 * Grows amethyst at every CRYSTAL spawner point of the arena, one stage at a time, until each
 * becomes a cluster that players can mine. start registers the points and schedules tick once per
 * second. tick adds up elapsed game ticks per point and calls place when a stage is due. mine
 * empties a point and restarts its growth. All three collections use block-aligned locations as
 * keys, and stop cancels the timer and removes the blocks.
 */
package ink.myata.shulkerrush.game;

import ink.myata.shulkerrush.ShulkerRushPlugin;
import ink.myata.shulkerrush.arena.ArenaDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.scheduler.BukkitRunnable;

/** Grows amethyst buds at crystal points over time (1..4 stages). */
public class CrystalGrower {

    /**
     * Indexed by stage minus one, so stage 1 is the small bud and stage 4 the cluster.
     */
    private static final Material[] STAGE_BLOCK = {
            Material.SMALL_AMETHYST_BUD, Material.MEDIUM_AMETHYST_BUD,
            Material.LARGE_AMETHYST_BUD, Material.AMETHYST_CLUSTER
    };

    private final ShulkerRushPlugin plugin;
    private final GameInstance game;
    private final List<Location> points = new ArrayList<>();
    /**
     * Every registered point keeps an entry even while empty, which is what isCrystalPoint checks.
     */
    private final Map<Location, Integer> stage = new HashMap<>();   // 0 = empty
    private final Map<Location, Integer> ticks = new HashMap<>();
    private BukkitRunnable task;

    public CrystalGrower(ShulkerRushPlugin plugin, GameInstance game) {
        this.plugin = plugin;
        this.game = game;
    }

    public void start() {
        for (ArenaDef.SpawnerPoint sp : game.def().spawners()) {
            if (sp.type() == ArenaDef.SpawnerType.CRYSTAL) {
                // Normalising to the block location gives whole coordinates, so later lookups from
                // any position inside the same block hit the same map key.
                Location l = sp.loc().getBlock().getLocation();
                points.add(l);
                stage.put(l, 0);
                ticks.put(l, 0);
            }
        }
        int stageTicks = plugin.getConfig().getInt("crystal.stage-ticks", 200);
        task = new BukkitRunnable() {
            @Override public void run() { tick(stageTicks); }
        };
        // The timer fires every 20 ticks, which is why tick adds 20 per run.
        task.runTaskTimer(plugin, 20L, 20L);
    }

    public void stop() {
        if (task != null) task.cancel();
        for (Location l : points) {
            if (isCrystalBlock(l.getBlock().getType())) {
                l.getBlock().setType(Material.AIR, false);
            }
        }
        points.clear(); stage.clear(); ticks.clear();
    }

    private void tick(int target) {
        for (Location l : points) {
            int st = stage.getOrDefault(l, 0);
            if (st >= 4) continue;
            int t = ticks.getOrDefault(l, 0) + 20;
            // With the default 200 the counter reaches 200 on the tenth run, so each stage takes
            // ten runs and a full cluster forty; a target of 20 or less advances every run.
            if (t >= target) {
                t = 0; st++;
                stage.put(l, st);
                place(l, st);
            }
            ticks.put(l, t);
        }
    }

    private void place(Location l, int st) {
        Block b = l.getBlock();
        b.setType(STAGE_BLOCK[st - 1], false);
        BlockData bd = b.getBlockData();
        // Buds are directional, so the facing is forced to UP after the type change; both calls
        // pass false so no physics update is triggered.
        if (bd instanceof Directional dir) {
            dir.setFacing(BlockFace.UP);
            b.setBlockData(dir, false);
        }
    }

    public boolean isCrystalPoint(Location loc) {
        Location key = loc.getBlock().getLocation();
        return stage.containsKey(key);
    }

    /** Mining a grown crystal returns its yield (at most 3) and resets its stage. */
    public int mine(Location loc) {
        Location key = loc.getBlock().getLocation();
        int st = stage.getOrDefault(key, 0);
        // An empty point yields nothing and leaves its block and counter as they are.
        if (st <= 0) return 0;
        // Stage 1 yields 1, stage 2 yields 2, and stages 3 and 4 both yield 3.
        int yield = Math.min(3, st);
        key.getBlock().setType(Material.AIR, false);
        stage.put(key, 0); ticks.put(key, 0);
        return yield;
    }

    public static boolean isCrystalBlock(Material m) {
        return m == Material.SMALL_AMETHYST_BUD || m == Material.MEDIUM_AMETHYST_BUD
                || m == Material.LARGE_AMETHYST_BUD || m == Material.AMETHYST_CLUSTER;
    }
}
