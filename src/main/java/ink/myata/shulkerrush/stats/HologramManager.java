/*
 * Keeps leaderboard text displays in the worlds in step with the locations held by TopsConfig and
 * with the stats ranking. Each display carries a persistent-data string under the plugin key
 * "sr_top" that holds its TopType name. That tag is how removeAll finds the plugin's displays, how
 * ensureAndRefresh tells that one already exists, and how refresh learns which board a display
 * shows. spawnAll rebuilds everything from scratch, while ensureAndRefresh only fills gaps. Every
 * path ends in refreshOne, which asks the stats store for the top entries and writes the formatted
 * lines when its callback delivers them.
 */
package ink.myata.shulkerrush.stats;

import ink.myata.shulkerrush.ShulkerRushPlugin;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Display;
import org.bukkit.entity.TextDisplay;
import org.bukkit.persistence.PersistentDataType;

public class HologramManager {

    /**
     * Section-sign serializer that turns the legacy-coded TopType titles into components.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private final ShulkerRushPlugin plugin;
    private final TopsConfig tops;

    public HologramManager(ShulkerRushPlugin plugin, TopsConfig tops) {
        this.plugin = plugin;
        this.tops = tops;
    }

    /**
     * A new key is built on each call, but keys with the same plugin and name are equal, so every
     * lookup matches.
     */
    private NamespacedKey key() { return new NamespacedKey(plugin, "sr_top"); }

    public void spawnAll() {
        // Removing first means repeated calls never stack a second display on one location.
        removeAll();
        for (Map.Entry<TopType, Location> e : tops.locations().entrySet()) {
            TopType type = e.getKey();
            Location loc = e.getValue();
            TextDisplay td = loc.getWorld().spawn(loc, TextDisplay.class, d -> {
                d.setBillboard(Display.Billboard.CENTER);
                d.setPersistent(true);
                d.setSeeThrough(false);
                d.setAlignment(TextDisplay.TextAlignment.CENTER);
                d.getPersistentDataContainer().set(key(), PersistentDataType.STRING, type.name());
                // Grey placeholder shown until refreshOne's callback fills in the ranking.
                d.text(Component.text("...", NamedTextColor.GRAY));
            });
            refreshOne(type, td);
        }
    }

    /** Spawns holograms missing at configured locations, then refreshes all tagged holograms. */
    public void ensureAndRefresh() {
        for (Map.Entry<TopType, Location> e : tops.locations().entrySet()) {
            TopType type = e.getKey();
            Location loc = e.getValue();
            // Entries without a world are skipped rather than spawned into.
            if (loc == null || loc.getWorld() == null) continue;
            // The chunk is loaded with its entities first, so a display stored there is seen and no
            // second one is spawned beside it.
            loc.getChunk().getEntities();
            boolean present = false;
            // The search covers the whole world, so a display tagged with this type anywhere
            // counts as present, not only one at loc.
            for (TextDisplay td : loc.getWorld().getEntitiesByClass(TextDisplay.class)) {
                String tag = td.getPersistentDataContainer().get(key(), PersistentDataType.STRING);
                if (type.name().equals(tag)) { present = true; break; }
            }
            if (!present) {
                TextDisplay td = loc.getWorld().spawn(loc, TextDisplay.class, d -> {
                    d.setBillboard(Display.Billboard.CENTER);
                    d.setPersistent(true);
                    d.setSeeThrough(true);
                    d.setAlignment(TextDisplay.TextAlignment.CENTER);
                    d.getPersistentDataContainer().set(key(), PersistentDataType.STRING, type.name());
                    d.text(Component.text("...", NamedTextColor.GRAY));
                });
                refreshOne(type, td);
            }
        }
        // Refreshes every tagged display in every world, including any spawned just above.
        refresh();
    }

    public void removeAll() {
        for (World w : plugin.getServer().getWorlds()) {
            for (TextDisplay td : w.getEntitiesByClass(TextDisplay.class)) {
                // Any value under the key counts, so displays with an unknown type tag are removed
                // too.
                if (td.getPersistentDataContainer().has(key(), PersistentDataType.STRING)) {
                    td.remove();
                }
            }
        }
    }

    public void refresh() {
        for (World w : plugin.getServer().getWorlds()) {
            for (TextDisplay td : w.getEntitiesByClass(TextDisplay.class)) {
                String tag = td.getPersistentDataContainer().get(key(), PersistentDataType.STRING);
                // Untagged displays give a null tag, and byName returns null for it, so they are
                // left alone.
                TopType type = TopType.byName(tag);
                if (type != null) refreshOne(type, td);
            }
        }
    }

    private void refreshOne(TopType type, TextDisplay td) {
        // The row count comes from tops.limit in the plugin config and is 10 when unset.
        int limit = plugin.getConfig().getInt("tops.limit", 10);
        plugin.stats().top(type.column, limit, entries -> {
            Component text = LEGACY.deserialize(type.title);
            int rank = 1;
            // With no entries the board shows the title and one dark-grey placeholder line.
            if (entries.isEmpty()) {
                text = text.append(Component.newline())
                        .append(Component.text("— пусто —", NamedTextColor.DARK_GRAY));
            }
            // Example: entries (A, 12) and (B, 7) give the title followed by "1. A 12" and "2. B
            // 7", each on its own line.
            for (StatsStore.Entry en : entries) {
                text = text.append(Component.newline())
                        .append(Component.text(rank + ". ", NamedTextColor.GOLD))
                        .append(Component.text(en.name() + " ", NamedTextColor.WHITE))
                        .append(Component.text(String.valueOf(en.value()), NamedTextColor.YELLOW));
                rank++;
            }
            // Text is written only to a display that is still valid when the callback runs, so one
            // removed in the meantime is skipped.
            if (td.isValid()) td.text(text);
        });
    }
}
