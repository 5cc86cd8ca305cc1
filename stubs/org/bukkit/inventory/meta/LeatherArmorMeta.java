package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.Color;

/** Stand-in for the Paper API: the meta of a leather armour piece, which adds its dye colour. */
public class LeatherArmorMeta extends ItemMeta {

    private static final Color UNDYED = Color.fromRGB(0xA06540);

    private Color color = UNDYED;

    /** Null gives back the undyed leather colour. */
    public void setColor(Color color) { this.color = color == null ? UNDYED : color; }
    public Color getColor() { return color; }

    @Override public boolean equals(Object o) { return super.equals(o) && ((LeatherArmorMeta) o).color.equals(color); }
    @Override public int hashCode() { return 31 * super.hashCode() + color.hashCode(); }
}
