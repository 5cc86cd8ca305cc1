/*
 * Keeps blocks in a map and entities in the server's shared list, and has a fixed spawn at 0.5,
 * 64, 0.5, unlike a Paper world, whose spawn can be set.
 */
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for the Paper API: a world of blocks by position and of entities, kept in its folder
 * under the server folder (save() writes the blocks to blocks.txt there, one "x y z TYPE [FACING]" a line).
 */
public class World {

    private final Server server;
    private final String name;
    private final File folder;
    private final Map<List<Integer>, BlockData> blocks = new HashMap<>();

    World(Server server, String name) {
        this.server = server;
        this.name = name;
        this.folder = new File(server.getWorldContainer(), name);
        folder.mkdirs();
        File f = new File(folder, "blocks.txt");
        if (!f.exists()) return;
        try {
            for (String line : Files.readAllLines(f.toPath())) {
                String[] p = line.split(" ");
                BlockData d = BlockData.of(Material.valueOf(p[3]));
                if (p.length > 4 && d instanceof Directional dir) dir.setFacing(BlockFace.valueOf(p[4]));
                blocks.put(List.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])), d);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read world " + name, e);
        }
    }

    public String getName() { return name; }
    public File getWorldFolder() { return folder; }
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    /** The block data at a position (AIR where nothing was set); Block reads and writes through these. */
    public BlockData blockData(int x, int y, int z) {
        BlockData d = blocks.get(List.of(x, y, z));
        return d == null ? BlockData.of(Material.AIR) : d;
    }

    public void blockData(int x, int y, int z, BlockData d) {
        if (d.getMaterial() == Material.AIR) blocks.remove(List.of(x, y, z));
        else blocks.put(List.of(x, y, z), d.clone());
    }

    /** The setup consumer runs before the entity is added to the world. */
    public <T extends Entity> T spawn(Location loc, Class<T> cls, Consumer<? super T> setup) {
        T e;
        try { e = cls.getDeclaredConstructor().newInstance(); }
        catch (ReflectiveOperationException ex) { throw new IllegalArgumentException("cannot spawn " + cls, ex); }
        Location at = loc.clone();
        e.teleport(new Location(this, at.getX(), at.getY(), at.getZ(), at.getYaw(), at.getPitch()));
        if (setup != null) setup.accept(e);
        server.entities.add(e);
        return e;
    }

    public <T extends Entity> List<T> getEntitiesByClass(Class<T> cls) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(server.entities)) {
            if (e.isValid() && e.getWorld() == this && cls.isInstance(e)) out.add(cls.cast(e));
        }
        return out;
    }

    public List<Player> getPlayers() { return getEntitiesByClass(Player.class); }

    public Item dropItem(Location loc, ItemStack stack) { return spawn(loc, Item.class, i -> i.setItemStack(stack)); }

    /**
     * Drops at the exact location here, unlike Paper, which scatters the item by a small random
     * offset.
     */
    public Item dropItemNaturally(Location loc, ItemStack stack) { return dropItem(loc, stack); }

    /** Heard by the players of this world. */
    public void playSound(Location loc, Sound sound, float volume, float pitch) {
        // Reaches every player in this world at any distance, unlike Paper, where the volume
        // bounds how far the sound carries.
        for (Player p : getPlayers()) p.playSound(loc, sound, volume, pitch);
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        blocks.forEach((pos, d) -> lines.add(pos.get(0) + " " + pos.get(1) + " " + pos.get(2) + " " + d.getMaterial().name()
                + (d instanceof Directional dir ? " " + dir.getFacing().name() : "")));
        try {
            folder.mkdirs();
            Files.write(new File(folder, "blocks.txt").toPath(), lines);
        } catch (IOException e) {
            throw new IllegalStateException("cannot save world " + name, e);
        }
    }
}
