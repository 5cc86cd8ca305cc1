package org.bukkit.block;

/** Stand-in for the Paper API: block faces. */
public enum BlockFace { UP }
