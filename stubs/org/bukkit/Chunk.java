package org.bukkit;

import org.bukkit.entity.Entity;

/** Stand-in for the Paper API: a 16x16 column of a world. The stand-in keeps every chunk loaded. */
public class Chunk {

    private final World world;
    private final int x, z;

    Chunk(World world, int x, int z) { this.world = world; this.x = x; this.z = z; }

    /** The entities standing in this chunk. */
    public Entity[] getEntities() {
        return world.getEntitiesByClass(Entity.class).stream()
                .filter(e -> e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z)
                .toArray(Entity[]::new);
    }
}
