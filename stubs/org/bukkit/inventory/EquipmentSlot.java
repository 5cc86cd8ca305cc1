package org.bukkit.inventory;

/** Stand-in for the Paper API: hands. */
public enum EquipmentSlot { HAND, OFF_HAND }
