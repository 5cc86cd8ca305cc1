/*
 * Persists one hologram location per TopType in tops.yml under the plugin data folder. load reads
 * the file into an in-memory map, set and clear change the map and rewrite the file at once, and
 * HologramManager reads the map through locations(). Each type uses a section named after its
 * lower-case enum name, holding world, x, y, z, yaw and pitch.
 */
package ink.myata.shulkerrush.stats;

import ink.myata.shulkerrush.ShulkerRushPlugin;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class TopsConfig {

    private final ShulkerRushPlugin plugin;
    private final File file;
    /**
     * The EnumMap iterates in TopType declaration order.
     */
    private final Map<TopType, Location> locations = new EnumMap<>(TopType.class);

    public TopsConfig(ShulkerRushPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "tops.yml");
    }

    /**
     * Returns the field itself, so callers see later loads and edits.
     */
    public Map<TopType, Location> locations() { return locations; }

    public void load() {
        locations.clear();
        // A missing file leaves the map empty after the clear above.
        if (!file.exists()) return;
        YamlConfiguration y = YamlConfiguration.loadConfiguration(file);
        for (TopType t : TopType.values()) {
            ConfigurationSection s = y.getConfigurationSection(t.name().toLowerCase());
            if (s == null) continue;
            World w = Bukkit.getWorld(s.getString("world", ""));
            // Sections whose world Bukkit cannot find are skipped; missing coordinates read as 0.
            if (w == null) continue;
            locations.put(t, new Location(w,
                    s.getDouble("x"), s.getDouble("y"), s.getDouble("z"),
                    (float) s.getDouble("yaw"), (float) s.getDouble("pitch")));
        }
    }

    public void set(TopType t, Location l) {
        locations.put(t, l);
        save();
    }

    public void clear(TopType t) {
        locations.remove(t);
        save();
    }

    private void save() {
        // The file is rebuilt from the map alone, so a section that load skipped is not written
        // back.
        YamlConfiguration y = new YamlConfiguration();
        for (Map.Entry<TopType, Location> e : locations.entrySet()) {
            Location l = e.getValue();
            String base = e.getKey().name().toLowerCase();
            y.set(base + ".world", l.getWorld().getName());
            y.set(base + ".x", l.getX());
            y.set(base + ".y", l.getY());
            y.set(base + ".z", l.getZ());
            y.set(base + ".yaw", l.getYaw());
            y.set(base + ".pitch", l.getPitch());
        }
        // A write failure is only logged, and the map keeps the change.
        try { y.save(file); } catch (Exception ex) { plugin.getLogger().severe("save tops.yml: " + ex.getMessage()); }
    }
}
