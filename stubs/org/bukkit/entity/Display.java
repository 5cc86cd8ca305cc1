package org.bukkit.entity;

/** Stand-in for the Paper API: a display entity. */
public class Display extends Entity {

    public enum Billboard { CENTER }

    private Billboard billboard;

    public void setBillboard(Billboard b) { billboard = b; }
}
