/*
 * Spawns and recognises the plugin's arena and hub villagers. Each villager carries two string
 * tags in its persistent data container: a role ("shop", "upgrader", "tp" or "selector") and an
 * owning arena name. spawnAll first clears every villager tagged with the arena, then places one
 * villager per configured location. The listeners read the tags back through roleOf and arenaOf to
 * route clicks. Removal scans villagers in every loaded world instead of keeping references, so
 * the tags are the only state shared between spawning and lookup.
 */
package ink.myata.shulkerrush.shop;

import ink.myata.shulkerrush.ShulkerRushPlugin;
import ink.myata.shulkerrush.arena.ArenaDef;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Villager;
import org.bukkit.persistence.PersistentDataType;

/**
 * Спавн и распознавание NPC арены и хаба. Все они Villager без ИИ, неуязвимые,
 * несущие PDC с ролью и названием арены.
 */
public final class NpcManager {

    private NpcManager() {}

    /**
     * A new key is built on each call, but keys with the same namespace and name compare equal, so
     * reads match what spawn wrote.
     */
    private static NamespacedKey roleKey(ShulkerRushPlugin plugin) {
        return new NamespacedKey(plugin, "npc_role");
    }

    private static NamespacedKey arenaKey(ShulkerRushPlugin plugin) {
        return new NamespacedKey(plugin, "npc_arena");
    }

    public static void spawnAll(ShulkerRushPlugin plugin, ArenaDef def) {
        // убираем старых
        removeAll(plugin, def.name);

        for (Location l : def.shopNpcs()) {
            spawn(plugin, def.name, l, "shop", Component.text("МАГАЗИН", NamedTextColor.GOLD, TextDecoration.BOLD));
        }
        for (Location l : def.upgraderNpcs()) {
            spawn(plugin, def.name, l, "upgrader", Component.text("УЛУЧШЕНИЯ", NamedTextColor.LIGHT_PURPLE, TextDecoration.BOLD));
        }
        for (Location l : def.tpNpcs()) {
            spawn(plugin, def.name, l, "tp", Component.text("ТП НА БАЗУ (1 душа)", NamedTextColor.AQUA, TextDecoration.BOLD));
        }
    }

    private static void spawn(ShulkerRushPlugin plugin, String arena, Location loc, String role, Component name) {
        // The location is cloned so the caller's Location is left unchanged. X and Z snap to the
        // block centre, so x=10.7 becomes 10.5, while Y and facing stay as given.
        Location c = loc.clone();
        c.setX(loc.getBlockX() + 0.5);
        c.setZ(loc.getBlockZ() + 0.5);
        // Setup runs in the spawn consumer, before the entity joins the world, so it never appears
        // untagged or with AI.
        loc.getWorld().spawn(c, Villager.class, vil -> {
            vil.setAI(false);
            vil.setInvulnerable(true);
            vil.setSilent(true);
            vil.setPersistent(true);
            vil.setRemoveWhenFarAway(false);
            vil.customName(name);
            vil.setCustomNameVisible(true);
            vil.getPersistentDataContainer().set(roleKey(plugin), PersistentDataType.STRING, role);
            vil.getPersistentDataContainer().set(arenaKey(plugin), PersistentDataType.STRING, arena);
        });
    }

    /** Хаб-NPC выбора игры. */
    public static void spawnSelector(ShulkerRushPlugin plugin, Location loc) {
        removeSelectors(plugin);
        // Hub selectors are tagged with the arena name "__hub__", so removeAll("__hub__") would
        // remove them too.
        spawn(plugin, "__hub__", loc, "selector",
                Component.text("ВЫБОР ИГРЫ", NamedTextColor.AQUA, TextDecoration.BOLD));
    }

    public static void removeSelectors(ShulkerRushPlugin plugin) {
        for (World w : plugin.getServer().getWorlds()) {
            for (Villager v : w.getEntitiesByClass(Villager.class)) {
                // Villagers without a tag give a null role and are kept.
                if ("selector".equals(roleOf(plugin, v))) v.remove();
            }
        }
    }

    public static String roleOf(ShulkerRushPlugin plugin, Entity e) {
        // Returns null for any entity without the tag, which callers read as "not a plugin NPC".
        return e.getPersistentDataContainer().get(roleKey(plugin), PersistentDataType.STRING);
    }

    public static String arenaOf(ShulkerRushPlugin plugin, Entity e) {
        return e.getPersistentDataContainer().get(arenaKey(plugin), PersistentDataType.STRING);
    }

    public static void removeAll(ShulkerRushPlugin plugin, String arena) {
        for (World w : plugin.getServer().getWorlds()) {
            for (Villager v : w.getEntitiesByClass(Villager.class)) {
                String a = arenaOf(plugin, v);
                // The null check skips untagged villagers. Matching ignores case, so
                // removeAll("Alpha") also removes villagers tagged "alpha".
                if (a != null && a.equalsIgnoreCase(arena)) v.remove();
            }
        }
    }
}
