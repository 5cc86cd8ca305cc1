package org.bukkit.scheduler;

/** Stand-in for the Paper API: a scheduled task, due at a server tick, repeating when it has a period. */
public class BukkitTask {

    final Runnable body;
    final long period;
    long due;
    private volatile boolean cancelled;

    BukkitTask(Runnable body, long due, long period) { this.body = body; this.due = due; this.period = period; }

    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }
}
