package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;

/**
 * Stand-in for the Paper API: a row of item slots. Stacks put in are copied; stacks read out are
 * the live ones, so editing them edits the inventory. A null or AIR stack, or one of amount 0 or
 * less, is an empty slot and reads as null.
 */
public class Inventory {

    private static final int MAX_STACK = 64;

    private final ItemStack[] slots;
    private final Component title;

    public Inventory(int size, Component title) {
        if (size < 0) throw new IllegalArgumentException("negative size " + size);
        this.slots = new ItemStack[size];
        this.title = title;
    }

    /** The title a view of this inventory shows. */
    public Component title() { return title; }

    public int getSize() { return slots.length; }

    public ItemStack getItem(int index) { return isEmpty(slots[index]) ? null : slots[index]; }

    public void setItem(int index, ItemStack item) { slots[index] = isEmpty(item) ? null : item.clone(); }

    /** A new array holding the live stacks (null for empty slots). */
    public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) out[i] = getItem(i);
        return out;
    }

    /** Copies the given stacks in; slots past the end of a shorter array are emptied. */
    public void setContents(ItemStack[] items) {
        if (items.length > slots.length) throw new IllegalArgumentException(items.length + " items for " + slots.length + " slots");
        for (int i = 0; i < slots.length; i++) setItem(i, i < items.length ? items[i] : null);
    }

    /**
     * Fills similar stacks up to 64 first, then empty slots from the lowest index. Returns, keyed
     * by argument index, copies holding what did not fit.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int a = 0; a < items.length; a++) {
            ItemStack item = items[a];
            if (item == null) throw new IllegalArgumentException("null item at " + a);
            if (isEmpty(item)) continue;
            int rest = item.getAmount();
            for (int i = 0; i < slots.length && rest > 0; i++) {
                ItemStack s = slots[i];
                if (isEmpty(s) || s.getAmount() >= MAX_STACK || !s.isSimilar(item)) continue;
                int put = Math.min(rest, MAX_STACK - s.getAmount());
                s.setAmount(s.getAmount() + put);
                rest -= put;
            }
            for (int i = 0; i < slots.length && rest > 0; i++) {
                if (!isEmpty(slots[i])) continue;
                ItemStack s = item.clone();
                s.setAmount(Math.min(rest, MAX_STACK));
                slots[i] = s;
                rest -= s.getAmount();
            }
            if (rest > 0) {
                ItemStack left = item.clone();
                left.setAmount(rest);
                leftover.put(a, left);
            }
        }
        return leftover;
    }

    public boolean contains(Material material) {
        for (ItemStack s : slots) if (!isEmpty(s) && s.getType() == material) return true;
        return false;
    }

    public void clear() { Arrays.fill(slots, null); }

    static boolean isEmpty(ItemStack s) { return s == null || s.getType() == Material.AIR || s.getAmount() <= 0; }
}
