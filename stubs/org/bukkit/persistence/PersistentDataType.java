package org.bukkit.persistence;

/** Stand-in for the Paper API: a kind of value a PersistentDataContainer stores (P stored, C handed out). */
public final class PersistentDataType<P, C> {

    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>(Byte.class);

    final Class<C> complex;

    private PersistentDataType(Class<C> complex) { this.complex = complex; }
}
