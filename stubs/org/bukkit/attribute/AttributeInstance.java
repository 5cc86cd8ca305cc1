package org.bukkit.attribute;

/** Stand-in for the Paper API: an entity's value of one attribute. */
public class AttributeInstance {

    private double base;

    public AttributeInstance(double base) { this.base = base; }

    public double getBaseValue() { return base; }
    public void setBaseValue(double v) { base = v; }
}
