package org.bukkit;

/** Stand-in for the Paper API: an RGB colour (e.g. of leather armour). */
public final class Color {

    private final int rgb;

    private Color(int rgb) { this.rgb = rgb; }

    /** @throws IllegalArgumentException if bits above 0xFFFFFF are set */
    public static Color fromRGB(int rgb) {
        if ((rgb & ~0xFFFFFF) != 0) throw new IllegalArgumentException("not an RGB value: " + Integer.toHexString(rgb));
        return new Color(rgb);
    }

    public int asRGB() { return rgb; }

    @Override public boolean equals(Object o) { return o instanceof Color c && c.rgb == rgb; }
    @Override public int hashCode() { return Integer.hashCode(rgb); }
}
