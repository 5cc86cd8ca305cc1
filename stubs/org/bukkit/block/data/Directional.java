package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

/** Stand-in for the Paper API: block data that faces a direction. */
public interface Directional extends BlockData {
    BlockFace getFacing();
    void setFacing(BlockFace face);
}
