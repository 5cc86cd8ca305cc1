package org.bukkit.entity;

import org.bukkit.DyeColor;

/** Stand-in for the Paper API: a shulker. */
public class Shulker extends LivingEntity {

    private DyeColor color;

    public void setColor(DyeColor color) { this.color = color; }
}
