package org.bukkit.attribute;

/** Stand-in for the Paper API: entity attributes. */
public enum Attribute { MAX_HEALTH }
