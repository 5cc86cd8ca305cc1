package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

/** Stand-in for the Paper API: an entity with health, at most its MAX_HEALTH attribute. */
public class LivingEntity extends Entity {

    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private double health;
    private boolean ai = true, removeWhenFarAway = true;

    public LivingEntity() { this(UUID.randomUUID(), 20); }

    protected LivingEntity(UUID id, double maxHealth) {
        super(id);
        attributes.put(Attribute.MAX_HEALTH, new AttributeInstance(maxHealth));
        health = maxHealth;
    }

    public AttributeInstance getAttribute(Attribute a) { return attributes.get(a); }
    public double getHealth() { return health; }

    public void setHealth(double h) {
        // The check uses the base MAX_HEALTH value, and health 0 does not kill the entity as it
        // would in Paper.
        if (h < 0 || h > getAttribute(Attribute.MAX_HEALTH).getBaseValue()) throw new IllegalArgumentException("health " + h);
        health = h;
    }

    public void setAI(boolean v) { ai = v; }
    public void setRemoveWhenFarAway(boolean v) { removeWhenFarAway = v; }
}
