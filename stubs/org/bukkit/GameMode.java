package org.bukkit;

/** Stand-in for the Paper API: game modes. */
public enum GameMode { SURVIVAL, SPECTATOR }
