package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

/**
 * Stand-in for the Paper API: an item stack, a type and an amount plus an optional meta. The meta
 * is only ever handed out and stored as a copy, so edits count once written back with setItemMeta.
 */
public class ItemStack implements Cloneable {

    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "type");
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    /** A copy of the meta (a blank one if none was set); a LeatherArmorMeta for leather armour. */
    public ItemMeta getItemMeta() { return meta != null ? meta.clone() : blankMeta(); }

    /** Stores a copy; null removes the meta. False, and nothing changes, if the meta is of the wrong kind for this type. */
    public boolean setItemMeta(ItemMeta meta) {
        if (meta != null && meta.getClass() != blankMeta().getClass()) return false;
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    /** True once a meta was set (also by adding an enchantment). */
    public boolean hasItemMeta() { return meta != null; }

    /** Sets the level, replacing any earlier one, with no limits. */
    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        ItemMeta m = getItemMeta();
        m.addEnchant(enchantment, level);
        meta = m;
    }

    /** 0 when the stack does not have it. */
    public int getEnchantmentLevel(Enchantment enchantment) { return meta == null ? 0 : meta.getEnchantLevel(enchantment); }

    /** Same type and equal meta; the amount is ignored. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && other.metaOrBlank().equals(metaOrBlank());
    }

    private ItemMeta blankMeta() {
        return switch (type) {
            case LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS -> new LeatherArmorMeta();
            default -> new ItemMeta();
        };
    }

    private ItemMeta metaOrBlank() { return meta != null ? meta : blankMeta(); }

    @Override public ItemStack clone() {
        try {
            ItemStack s = (ItemStack) super.clone();
            if (meta != null) s.meta = meta.clone();
            return s;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override public boolean equals(Object o) { return o instanceof ItemStack s && s.amount == amount && isSimilar(s); }
    @Override public int hashCode() { return Objects.hash(type, amount, metaOrBlank()); }
    @Override public String toString() { return "ItemStack{" + type + " x " + amount + (meta != null ? ", with meta" : "") + "}"; }
}
