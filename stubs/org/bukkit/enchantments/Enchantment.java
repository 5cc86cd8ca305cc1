package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

/** Stand-in for the Paper API: an enchantment, known by its key. */
public final class Enchantment {

    public static final Enchantment SHARPNESS = new Enchantment(NamespacedKey.minecraft("sharpness"));
    public static final Enchantment PROTECTION = new Enchantment(NamespacedKey.minecraft("protection"));

    private final NamespacedKey key;

    private Enchantment(NamespacedKey key) { this.key = key; }

    public NamespacedKey getKey() { return key; }
}
