package org.bukkit;

import java.util.UUID;

/** Stand-in for the Paper API: a player known by id, online or not; the name is null if never seen. */
public class OfflinePlayer {

    private final UUID id;
    private final String name;

    public OfflinePlayer(UUID id, String name) { this.id = id; this.name = name; }

    public UUID getUniqueId() { return id; }
    public String getName() { return name; }
}
