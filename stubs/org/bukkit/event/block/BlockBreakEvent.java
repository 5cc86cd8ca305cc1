package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

/** Stand-in for the Paper API: a player breaks a block. */
public class BlockBreakEvent extends PlayerEvent implements Cancellable {

    private final Block block;

    public BlockBreakEvent(Block block, Player player) { super(player); this.block = block; }

    public Block getBlock() { return block; }
}
