package org.bukkit;

/** Stand-in for the Paper API: loads a world by name from its folder, or makes an empty one. */
public class WorldCreator {

    private final String name;

    public WorldCreator(String name) { this.name = name; }

    /** Worlds here have no settings besides their name, so there is nothing to copy. */
    public WorldCreator copy(World world) { return this; }

    public World createWorld() {
        World loaded = Bukkit.getWorld(name);
        if (loaded != null) return loaded;
        World w = new World(Bukkit.getServer(), name);
        Bukkit.getServer().addWorld(w);
        return w;
    }
}
