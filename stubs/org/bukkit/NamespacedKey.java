/*
 * Accepts any non-null namespace and key, unlike Bukkit, which rejects characters outside its
 * allowed lowercase set.
 */
package org.bukkit;

import java.util.Locale;
import java.util.Objects;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the Paper API: a "namespace:key" identifier. */
public final class NamespacedKey {

    private final String namespace;
    private final String key;

    private NamespacedKey(String namespace, String key) {
        this.namespace = Objects.requireNonNull(namespace);
        this.key = Objects.requireNonNull(key);
    }

    /** The namespace is the plug-in's name in lower case. */
    public NamespacedKey(JavaPlugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }


    @Override public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }
    @Override public int hashCode() { return Objects.hash(namespace, key); }
    @Override public String toString() { return namespace + ":" + key; }
}
