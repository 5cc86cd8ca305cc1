package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;

/** Stand-in for the Paper API: what a player has open, titled by its top inventory. */
public class InventoryView {

    private final Inventory top;
    private final HumanEntity player;

    public InventoryView(Inventory top, HumanEntity player) { this.top = top; this.player = player; }

    public Inventory getTopInventory() { return top; }
    public HumanEntity getPlayer() { return player; }
    public Component title() { return top.title(); }
}
