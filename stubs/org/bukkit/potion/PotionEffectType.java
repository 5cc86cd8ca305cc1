package org.bukkit.potion;

/** Stand-in for the Paper API: kinds of potion effect. */
public final class PotionEffectType {

    public static final PotionEffectType STRENGTH = new PotionEffectType("strength");
    public static final PotionEffectType RESISTANCE = new PotionEffectType("resistance");

    private final String name;

    private PotionEffectType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
