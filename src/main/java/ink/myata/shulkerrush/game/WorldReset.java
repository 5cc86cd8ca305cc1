/*
 * Restores an arena world from a saved folder copy before a match, and records that copy on
 * request. saveTemplate and reset both run through withWorldUnloaded. It sends players to the hub,
 * saves and unloads the world, waits a configured delay, runs a file operation on an async thread,
 * then recreates the world on the main thread and reports success. reset moves the live folder
 * aside as a backup before copying the template in, and on failure rollback moves that backup
 * back. Both refuse the server's main world and worlds that are not loaded.
 */
package ink.myata.shulkerrush.game;

import ink.myata.shulkerrush.ShulkerRushPlugin;
import ink.myata.shulkerrush.arena.ArenaDef;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;

/**
 * Template-driven world reset.
 *
 *   TEMPLATE : a snapshot of the world, saved under
 *              &lt;data folder&gt;/templates/&lt;world&gt;/.
 *   RESET    : per match, swap the live world folder with a fresh copy of the
 *              template in a background thread, keeping the old world on disk
 *              as a fallback if the restore fails.
 *
 * Only template-backed arenas are reset. Arenas without a template are left
 * untouched (run /sra template &lt;arena&gt; to enable reset).
 */
public class WorldReset {

    /** Files never copied between world folders (lock and id files). */
    private static final Set<String> SKIP = Set.of("session.lock", "uid.dat");

    private final ShulkerRushPlugin plugin;

    public WorldReset(ShulkerRushPlugin plugin) {
        this.plugin = plugin;
    }

    // ------------------------------------------------------------------ paths

    private File templateDir(String worldName) {
        // This is the path hasTemplate checks and reset copies from.
        return new File(plugin.getDataFolder(), "templates" + File.separator + worldName);
    }

    private File backupDir(String worldName) {
        File dir = new File(plugin.getDataFolder(), "backups");
        // The backups folder is created on every call, so the move in reset always has an existing
        // parent.
        dir.mkdirs();
        // Each world has one backup slot; reset deletes any earlier backup before reusing it.
        return new File(dir, worldName + "_srbak");
    }

    /** True if a non-empty template directory exists for this world. */
    public boolean hasTemplate(String worldName) {
        File t = templateDir(worldName);
        String[] kids = t.list();
        // list() returns null for a missing path or a non-directory, so a missing folder and an
        // empty one both count as having no template.
        return t.isDirectory() && kids != null && kids.length > 0;
    }

    // ------------------------------------------------------ template (bake)

    /**
     * Bake the template from a live, loaded world. Unloads the world, copies
     * world->template asynchronously, and reloads it. Reports via callback.
     */
    public void saveTemplate(String worldName, Consumer<Boolean> done) {
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            plugin.getLogger().warning("[template] world '" + worldName + "' not loaded.");
            done.accept(false);
            return;
        }
        if (isPrimary(world)) {
            plugin.getLogger().warning("[template] refusing primary world.");
            done.accept(false);
            return;
        }
        File template = templateDir(worldName);
        withWorldUnloaded(world, worldName,
                worldFolder -> {
                    // Clearing the old template first keeps files that have since been removed
                    // from the world out of the new template.
                    if (template.exists()) deleteRecursively(template.toPath());
                    copyRecursively(worldFolder.toPath(), template.toPath());
                }, ok -> {
                    if (ok) plugin.getLogger().info("[template] saved template for '" + worldName + "'.");
                    else plugin.getLogger().severe("[template] save FAILED for '" + worldName + "'.");
                    done.accept(ok);
                });
    }

    // ---------------------------------------------------------- match reset

    /**
     * Reset the arena for a fresh match: restore the world folder from the
     * template. Players in the world are sent to the hub, the world is
     * unloaded, the folder swap runs async, and the world is reloaded.
     * No-op (returns) if the arena has no template.
     */
    public void reset(ArenaDef def) {
        // Reset is enabled when the key is absent.
        if (!plugin.getConfig().getBoolean("world-reset.enabled", true)) {
            plugin.getLogger().info("[reset] disabled in config; skipping " + def.name);
            return;
        }
        String worldName = def.worldName();
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            plugin.getLogger().warning("[reset] world '" + worldName + "' not loaded; skipping.");
            return;
        }
        if (isPrimary(world)) {
            plugin.getLogger().severe("[reset] REFUSING primary world '" + worldName + "'.");
            return;
        }
        // The template is checked before unloading, so arenas without one keep running untouched.
        if (!hasTemplate(worldName)) {
            plugin.getLogger().warning("[reset] no template for '" + worldName
                    + "' (use /sra template " + def.name + "); leaving world.");
            return;
        }
        File backup = backupDir(worldName);
        withWorldUnloaded(world, worldName,
                worldFolder -> {
                    // Order matters: the old backup is cleared so the move has a free target, the
                    // live folder is moved aside rather than deleted so it survives a failed copy,
                    // and the template is copied into the vacated path.
                    if (backup.exists()) deleteRecursively(backup.toPath());
                    moveDir(worldFolder.toPath(), backup.toPath());      // live -> backup
                    copyRecursively(templateDir(worldName).toPath(), worldFolder.toPath()); // template -> fresh
                }, ok -> {
                    if (ok) {
                        plugin.getLogger().info("[reset] '" + worldName + "' restored from template.");
                        // The backup is deleted off the main thread only after the reload is
                        // confirmed; a failed delete is ignored, and the next reset clears it
                        // first.
                        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                            try { deleteRecursively(backup.toPath()); } catch (IOException ignored) { }
                        });
                    } else {
                        plugin.getLogger().severe("[reset] restore failed for '" + worldName + "' — rolling back to backup.");
                        rollback(worldName, backup);
                    }
                });
    }

    // -------------------------------------------------------------- helpers

    @FunctionalInterface private interface FileOp { void run(File worldFolder) throws IOException; }

    /**
     * The creator copies the world's settings, and the folder is read while the world is still
     * loaded, because both are needed after the unload.
     */
    private void withWorldUnloaded(World world, String worldName, FileOp op, Consumer<Boolean> done) {
        WorldCreator creator = new WorldCreator(worldName).copy(world);
        File worldFolder = world.getWorldFolder();

        // Players are moved out first because a world with players in it fails to unload.
        for (Player p : world.getPlayers()) plugin.sendToHub(p);
        // The explicit save puts the latest state on disk; the unload below is then told not to
        // save.
        world.save();

        boolean unloaded = Bukkit.unloadWorld(world, false);
        if (!unloaded) {
            plugin.getLogger().severe("[worldreset] could not unload '" + worldName
                    + "' (players inside?); aborting.");
            done.accept(false);
            return;
        }

        // File work starts only after this delay, 40 ticks by default, and then runs off the main
        // thread so the copy does not stall the server.
        int delay = plugin.getConfig().getInt("world-reset.unload-delay-ticks", 40);
        Bukkit.getScheduler().runTaskLater(plugin, () ->
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    boolean ok = true;
                    try {
                        op.run(worldFolder);
                    } catch (IOException e) {
                        plugin.getLogger().severe("[worldreset] file op failed for '" + worldName
                                + "': " + e.getMessage());
                        ok = false;
                    }
                    final boolean res = ok;
                    // Bukkit's world API is not thread-safe, so world creation returns to the main
                    // thread; it runs even when the file step failed, so the world is loaded again
                    // either way.
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        World reloaded = creator.createWorld();
                        if (reloaded == null) {
                            plugin.getLogger().severe("[worldreset] reload of '" + worldName + "' returned null!");
                        }
                        // Success requires both a completed file step and a non-null reload.
                        done.accept(res && reloaded != null);
                    });
                }), delay);
    }

    /** Worst case: restore the kept backup to the live path. Never touches the template. */
    private void rollback(String worldName, File backup) {
        if (!backup.exists()) {
            plugin.getLogger().severe("[reset] no backup to roll back for '" + worldName + "' — check manually!");
            return;
        }
        World cur = Bukkit.getWorld(worldName);
        // A loaded world's settings are copied; otherwise defaults are used.
        WorldCreator creator = (cur != null) ? new WorldCreator(worldName).copy(cur)
                : new WorldCreator(worldName);
        // The path is built from the world container because the world may not be loaded to ask
        // for its folder.
        File worldFolder = new File(Bukkit.getWorldContainer(), worldName);
        if (cur != null) Bukkit.unloadWorld(cur, false);

        Bukkit.getScheduler().runTaskLater(plugin, () ->
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    try {
                        // Whatever partial copy sits at the live path is deleted so the backup can
                        // take its place.
                        if (worldFolder.exists()) deleteRecursively(worldFolder.toPath());
                        moveDir(backup.toPath(), worldFolder.toPath());
                    } catch (IOException e) {
                        plugin.getLogger().severe("[reset] ROLLBACK FAILED for '" + worldName + "': "
                                + e.getMessage() + " — original is in '" + backup.getName() + "'.");
                    }
                    // The world is recreated even after a failed rollback, from whatever folder is
                    // then at the live path.
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        World w = creator.createWorld();
                        plugin.getLogger().warning("[reset] rolled back ORIGINAL world for '" + worldName + "'"
                                + (w == null ? " (reload failed — check manually!)." : "."));
                    });
                }), 20L);
    }

    private boolean isPrimary(World w) {
        // Bukkit lists the server's main world first.
        return w.equals(Bukkit.getWorlds().get(0));
    }

    private static void deleteRecursively(Path root) throws IOException {
        if (!Files.exists(root)) return;
        try (Stream<Path> walk = Files.walk(root)) {
            // Reverse path order visits children before their parent directory, so each directory
            // is empty when its turn comes; files that cannot be deleted are skipped silently, so
            // the call can return with parts left behind.
            walk.sorted(Comparator.reverseOrder()).forEach(p -> {
                try { Files.deleteIfExists(p); } catch (IOException ignored) { }
            });
        }
    }

    private static void copyRecursively(Path src, Path dst) throws IOException {
        try (Stream<Path> walk = Files.walk(src)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                // A path with no file name maps to an empty name, which matches nothing in SKIP.
                String fileName = p.getFileName() == null ? "" : p.getFileName().toString();
                if (SKIP.contains(fileName)) continue;
                Path rel = src.relativize(p);
                // The root relativizes to an empty path and resolves to dst itself; e.g.
                // src/region/r.0.0.mca lands at dst/region/r.0.0.mca.
                Path target = dst.resolve(rel);
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    // Existing target files are overwritten and their attributes are carried over.
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
    }

    private static void moveDir(Path src, Path dst) throws IOException {
        try {
            // A plain move is tried first; it throws, for example, when the target already exists
            // or a non-empty directory must cross file stores.
            Files.move(src, dst);
        } catch (IOException e) {
            // The fallback copy leaves out session.lock and uid.dat, then removes the source
            // entirely.
            copyRecursively(src, dst);
            deleteRecursively(src);
        }
    }
}
