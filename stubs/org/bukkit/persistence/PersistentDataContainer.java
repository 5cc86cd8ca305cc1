package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.NamespacedKey;

/**
 * Stand-in for the Paper API: tagged values kept on an item's meta or an entity. Each key holds
 * one value together with the type it was stored as.
 */
public class PersistentDataContainer {

    private record Stored(PersistentDataType<?, ?> type, Object value) {}

    private final Map<NamespacedKey, Stored> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(type, "type");
        values.put(key, new Stored(type, type.complex.cast(Objects.requireNonNull(value, "value"))));
    }

    /** Null when the key is absent or was stored as another type. */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Stored s = values.get(key);
        return s != null && s.type == type ? type.complex.cast(s.value) : null;
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        Stored s = values.get(key);
        return s != null && s.type == type;
    }

    /** An independent container with the same values (the values themselves are immutable). */
    public PersistentDataContainer copy() {
        PersistentDataContainer c = new PersistentDataContainer();
        c.values.putAll(values);
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof PersistentDataContainer c && c.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
}
