package org.bukkit.block.data;

import org.bukkit.Material;
import org.bukkit.block.data.type.AmethystCluster;

/** Stand-in for the Paper API: the type and state of a block. */
public interface BlockData {

    Material getMaterial();

    BlockData clone();

    /** Amethyst buds and clusters face a direction; other blocks have no state here. */
    static BlockData of(Material m) {
        return switch (m) {
            case SMALL_AMETHYST_BUD, MEDIUM_AMETHYST_BUD, LARGE_AMETHYST_BUD, AMETHYST_CLUSTER -> new AmethystCluster(m);
            default -> new Plain(m);
        };
    }

    /** A block with no state besides its type. */
    record Plain(Material getMaterial) implements BlockData {
        @Override public BlockData clone() { return this; }
    }
}
