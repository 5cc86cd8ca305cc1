package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/** Stand-in for the Paper API: an entity is about to take damage from another. */
public class EntityDamageByEntityEvent extends EntityDamageEvent {

    private final Entity damager;

    public EntityDamageByEntityEvent(Entity damager, Entity damagee, double damage) { super(damagee, damage); this.damager = damager; }

    public Entity getDamager() { return damager; }
}
