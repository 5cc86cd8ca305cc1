package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Phaser;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Paper API: runs tasks on the main thread as server ticks pass (a delay under one tick means the
 * next tick), and async tasks on background threads.
 */
public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "async-task");
        t.setDaemon(true);
        return t;
    });
    private final Phaser running = new Phaser(1);
    private long tick;

    private synchronized BukkitTask schedule(Runnable r, long delay, long period) {
        BukkitTask t = new BukkitTask(r, tick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    public BukkitTask runTask(JavaPlugin plugin, Runnable r) { return schedule(r, 1, -1); }
    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable r, long delay) { return schedule(r, delay, -1); }
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable r, long delay, long period) { return schedule(r, delay, Math.max(1, period)); }

    public BukkitTask runTaskAsynchronously(JavaPlugin plugin, Runnable r) {
        BukkitTask t = new BukkitTask(r, tick, -1);
        running.register();
        async.execute(() -> {
            try { if (!t.isCancelled()) r.run(); } finally { running.arriveAndDeregister(); }
        });
        return t;
    }

    // ---------- the host's part ----------

    /** Advances one tick and runs the main-thread tasks due by then. */
    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            tasks.removeIf(BukkitTask::isCancelled);
            for (BukkitTask t : tasks) if (t.due <= tick) due.add(t);
        }
        for (BukkitTask t : due) {
            if (t.isCancelled()) continue;
            t.body.run();
            synchronized (this) {
                if (t.period > 0) t.due = tick + t.period; else tasks.remove(t);
            }
        }
    }

    /** Waits until every async task started so far has finished. */
    public void awaitAsync() { running.arriveAndAwaitAdvance(); }

    public synchronized void cancelAll() {
        tasks.forEach(BukkitTask::cancel);
        tasks.clear();
    }
}
