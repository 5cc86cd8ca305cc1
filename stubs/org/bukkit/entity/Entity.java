package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

/** Stand-in for the Paper API: an entity in a world, until removed. */
public class Entity {

    private final UUID id;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private boolean valid = true;
    private Component customName;
    private boolean customNameVisible, persistent, silent, invulnerable;

    public Entity() { this(UUID.randomUUID()); }
    protected Entity(UUID id) { this.id = id; }

    public UUID getUniqueId() { return id; }
    /**
     * This is null until the first teleport sets a location, whereas a Paper entity always has a
     * world.
     */
    public World getWorld() { return location == null ? null : location.getWorld(); }
    public Location getLocation() { return location == null ? null : location.clone(); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /** Moves the entity, across worlds too. */
    public boolean teleport(Location to) { location = to.clone(); return true; }

    /**
     * This only clears the valid flag, while Paper also takes the entity out of its world.
     */
    public void remove() { valid = false; }
    public boolean isValid() { return valid; }

    public Component customName() { return customName; }
    public void customName(Component name) { customName = name; }
    public void setCustomNameVisible(boolean v) { customNameVisible = v; }
    public void setPersistent(boolean v) { persistent = v; }
    public void setSilent(boolean v) { silent = v; }
    public void setInvulnerable(boolean v) { invulnerable = v; }
}
