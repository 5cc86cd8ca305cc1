package org.bukkit.inventory;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;

/**
 * Stand-in for the Paper API: a player's inventory, 36 storage slots (0..8 the hot bar) plus four
 * armour slots, and the selected hot-bar slot.
 */
public class PlayerInventory extends Inventory {

    private static final int BOOTS = 0, HELMET = 3;

    /** Boots, leggings, chestplate, helmet. */
    private final ItemStack[] armor = new ItemStack[4];
    private int heldSlot;

    public PlayerInventory() { super(36, Component.text("Inventory")); }

    public ItemStack getHelmet() { return armorAt(HELMET); }
    public void setHelmet(ItemStack item) { armor[HELMET] = isEmpty(item) ? null : item.clone(); }
    public ItemStack getBoots() { return armorAt(BOOTS); }
    public void setBoots(ItemStack item) { armor[BOOTS] = isEmpty(item) ? null : item.clone(); }

    /** A new array of the live armour stacks: boots, leggings, chestplate, helmet (null when empty). */
    public ItemStack[] getArmorContents() {
        ItemStack[] out = new ItemStack[armor.length];
        for (int i = 0; i < armor.length; i++) out[i] = armorAt(i);
        return out;
    }


    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("hot-bar slot out of range: " + slot);
        heldSlot = slot;
    }

    /** The live stack in the selected hot-bar slot, or an AIR stack of amount 0 when it is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack s = getItem(heldSlot);
        return s != null ? s : new ItemStack(Material.AIR, 0);
    }

    /** Empties the storage slots and the armour. */
    @Override public void clear() {
        super.clear();
        Arrays.fill(armor, null);
    }

    private ItemStack armorAt(int i) { return isEmpty(armor[i]) ? null : armor[i]; }
}
