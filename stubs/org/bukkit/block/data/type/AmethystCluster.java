package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Directional;

/** Stand-in for the Paper API: an amethyst bud or cluster, which faces a direction (UP when placed). */
public class AmethystCluster implements Directional {

    private final Material material;
    private BlockFace facing = BlockFace.UP;

    public AmethystCluster(Material material) { this.material = material; }

    @Override public Material getMaterial() { return material; }
    @Override public BlockFace getFacing() { return facing; }
    @Override public void setFacing(BlockFace face) { facing = face; }

    @Override public AmethystCluster clone() {
        AmethystCluster c = new AmethystCluster(material);
        c.facing = facing;
        return c;
    }
}
