/*
 * Holds only a few of Bukkit's materials, so valueOf fails for any other name.
 */
package org.bukkit;

import java.util.Locale;

/** Stand-in for the Paper API: the item and block types the plug-in uses. */
public enum Material {
    AIR, STONE, END_STONE, OAK_PLANKS, IRON_INGOT, GOLD_INGOT, AMETHYST_SHARD,
    SMALL_AMETHYST_BUD, MEDIUM_AMETHYST_BUD, LARGE_AMETHYST_BUD, AMETHYST_CLUSTER, COMPASS,
    LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS,
    CHAINMAIL_CHESTPLATE, IRON_CHESTPLATE, DIAMOND_CHESTPLATE,
    WOODEN_SWORD, STONE_SWORD, IRON_SWORD, DIAMOND_SWORD, WOODEN_PICKAXE, STONE_PICKAXE,
    BOW, ARROW, GOLDEN_APPLE, ENDER_PEARL, SHULKER_SHELL, FURNACE,
    RED_WOOL, BLUE_WOOL, LIME_WOOL, YELLOW_WOOL, LIGHT_BLUE_WOOL, WHITE_WOOL, PINK_WOOL, GRAY_WOOL,
    RED_STAINED_GLASS, BLUE_STAINED_GLASS, LIME_STAINED_GLASS, YELLOW_STAINED_GLASS,
    LIGHT_BLUE_STAINED_GLASS, WHITE_STAINED_GLASS, PINK_STAINED_GLASS, GRAY_STAINED_GLASS,
    RED_SHULKER_BOX, BLUE_SHULKER_BOX, LIME_SHULKER_BOX, YELLOW_SHULKER_BOX,
    LIGHT_BLUE_SHULKER_BOX, WHITE_SHULKER_BOX, PINK_SHULKER_BOX, GRAY_SHULKER_BOX,
    GRAY_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE;

    /** Case-insensitive, with an optional "minecraft:" prefix and spaces read as underscores; null if unknown. */
    public static Material matchMaterial(String name) {
        // Returns null for a null name here, unlike Bukkit, which rejects it.
        if (name == null) return null;
        String s = name.toLowerCase(Locale.ROOT);
        if (s.startsWith("minecraft:")) s = s.substring("minecraft:".length());
        s = s.replace(' ', '_').toUpperCase(Locale.ROOT);
        try { return valueOf(s); } catch (IllegalArgumentException e) { return null; }
    }
}
