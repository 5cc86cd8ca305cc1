package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** Stand-in for the Paper API: an entity with an inventory and an open inventory view (its own when none is open). */
public class HumanEntity extends LivingEntity {

    private final PlayerInventory inventory = new PlayerInventory();
    private InventoryView open;

    protected HumanEntity(UUID id) { super(id, 20); }

    public PlayerInventory getInventory() { return inventory; }
    public InventoryView getOpenInventory() { return open != null ? open : new InventoryView(inventory, this); }

    public InventoryView openInventory(Inventory inv) {
        open = new InventoryView(inv, this);
        return open;
    }

    public void closeInventory() { open = null; }
}
