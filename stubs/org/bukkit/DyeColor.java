package org.bukkit;

/** Stand-in for the Paper API: the dye colours of the teams. */
public enum DyeColor {
    RED, BLUE, LIME, YELLOW, LIGHT_BLUE, WHITE, PINK, GRAY
}
