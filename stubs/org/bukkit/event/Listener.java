package org.bukkit.event;

/** Stand-in for the Paper API: a holder of @EventHandler methods. */
public interface Listener {
}
