package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/** Stand-in for the Paper API: an item stack lying in the world. */
public class Item extends Entity {

    private ItemStack stack;
    private Vector velocity = new Vector(0, 0, 0);

    public ItemStack getItemStack() { return stack; }
    public void setItemStack(ItemStack stack) { this.stack = stack.clone(); }
    public void setVelocity(Vector v) { velocity = v; }
}
