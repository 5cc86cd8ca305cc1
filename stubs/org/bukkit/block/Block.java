package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** Stand-in for the Paper API: one position of a world, reading and writing its block data. */
public class Block {

    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }

    public Material getType() { return world.blockData(x, y, z).getMaterial(); }
    public void setType(Material type) { setType(type, true); }
    public void setType(Material type, boolean applyPhysics) { world.blockData(x, y, z, BlockData.of(type)); }

    /** A copy: changes show once written back with setBlockData. */
    public BlockData getBlockData() { return world.blockData(x, y, z).clone(); }
    public void setBlockData(BlockData data, boolean applyPhysics) { world.blockData(x, y, z, data); }
}
