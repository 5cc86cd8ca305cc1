package org.bukkit.event;

/** Stand-in for the Paper API: an event; the cancel flag serves the events that are Cancellable. */
public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
