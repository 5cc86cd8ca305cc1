package org.bukkit;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;

/** Stand-in for the Paper API: a lookup of game objects by key. */
public final class Registry<T> {

    public static final Registry<Enchantment> ENCHANTMENT = new Registry<>(Map.of(
            Enchantment.SHARPNESS.getKey(), Enchantment.SHARPNESS,
            Enchantment.PROTECTION.getKey(), Enchantment.PROTECTION));

    private final Map<NamespacedKey, T> byKey;

    private Registry(Map<NamespacedKey, T> byKey) { this.byKey = byKey; }

    /** Null when the key is unknown. */
    public T get(NamespacedKey key) { return byKey.get(key); }
}
