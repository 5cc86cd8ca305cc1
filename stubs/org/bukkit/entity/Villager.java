package org.bukkit.entity;

/** Stand-in for the Paper API: a villager. */
public class Villager extends LivingEntity {
}
