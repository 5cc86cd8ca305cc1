package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.ItemStack;

/** Stand-in for the Paper API: a player places the item in hand as a block. */
public class BlockPlaceEvent extends PlayerEvent implements Cancellable {

    private final Block block;
    private final ItemStack itemInHand;

    public BlockPlaceEvent(Block block, ItemStack itemInHand, Player player) { super(player); this.block = block; this.itemInHand = itemInHand; }

    public Block getBlock() { return block; }
    public ItemStack getItemInHand() { return itemInHand; }
}
