package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Stand-in for the Paper API: an item's name, lore, unbreakable flag, tags and enchantments.
 * ItemStack hands out and stores copies of it (see clone()).
 */
public class ItemMeta implements Cloneable {

    private Component customName;
    private List<Component> lore;
    private boolean unbreakable;
    private PersistentDataContainer data = new PersistentDataContainer();
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

    public void customName(Component name) { customName = name; }
    public Component customName() { return customName; }

    /** Null or an empty list removes the lore. */
    public void lore(List<Component> lore) { this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore); }
    /** A copy of the lore, or null when there is none. */
    public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }

    public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }
    public boolean isUnbreakable() { return unbreakable; }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /** Sets the level, replacing any earlier one; no limits are checked. */
    public void addEnchant(Enchantment enchantment, int level) { enchants.put(Objects.requireNonNull(enchantment), level); }
    /** 0 when the enchantment is absent. */
    public int getEnchantLevel(Enchantment enchantment) { return enchants.getOrDefault(enchantment, 0); }

    /** A deep copy of the same class. */
    @Override public ItemMeta clone() {
        try {
            ItemMeta m = (ItemMeta) super.clone();
            m.lore = lore == null ? null : new ArrayList<>(lore);
            m.data = data.copy();
            m.enchants = new LinkedHashMap<>(enchants);
            return m;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override public boolean equals(Object o) {
        return o instanceof ItemMeta m && m.getClass() == getClass() && m.unbreakable == unbreakable
                && Objects.equals(m.customName, customName) && Objects.equals(m.lore, lore)
                && m.data.equals(data) && m.enchants.equals(enchants);
    }
    @Override public int hashCode() { return Objects.hash(getClass(), customName, lore, unbreakable, data, enchants); }
}
