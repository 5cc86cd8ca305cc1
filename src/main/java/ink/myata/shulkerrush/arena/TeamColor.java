/*
 * Lists the eight team colors, each bundling a display name, a chat color, a dye, wool, glass and
 * shulker-box materials and an rgb value. Declaration order matters: first(n) takes a prefix of it
 * to choose which teams play, and ArenaDef.save walks it when writing team points. byName turns
 * stored keys back into constants.
 */
package ink.myata.shulkerrush.arena;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.DyeColor;
import org.bukkit.Material;

/**
 * Constant names don't always match their dye or material: GREEN uses LIME, AQUA uses LIGHT_BLUE,
 * and PINK uses the LIGHT_PURPLE text color.
 */
public enum TeamColor {
    RED("Красные", NamedTextColor.RED, DyeColor.RED, Material.RED_WOOL, Material.RED_STAINED_GLASS, Material.RED_SHULKER_BOX, 0xFF5555),
    BLUE("Синие", NamedTextColor.BLUE, DyeColor.BLUE, Material.BLUE_WOOL, Material.BLUE_STAINED_GLASS, Material.BLUE_SHULKER_BOX, 0x5555FF),
    GREEN("Зелёные", NamedTextColor.GREEN, DyeColor.LIME, Material.LIME_WOOL, Material.LIME_STAINED_GLASS, Material.LIME_SHULKER_BOX, 0x55FF55),
    YELLOW("Жёлтые", NamedTextColor.YELLOW, DyeColor.YELLOW, Material.YELLOW_WOOL, Material.YELLOW_STAINED_GLASS, Material.YELLOW_SHULKER_BOX, 0xFFFF55),
    AQUA("Голубые", NamedTextColor.AQUA, DyeColor.LIGHT_BLUE, Material.LIGHT_BLUE_WOOL, Material.LIGHT_BLUE_STAINED_GLASS, Material.LIGHT_BLUE_SHULKER_BOX, 0x55FFFF),
    WHITE("Белые", NamedTextColor.WHITE, DyeColor.WHITE, Material.WHITE_WOOL, Material.WHITE_STAINED_GLASS, Material.WHITE_SHULKER_BOX, 0xFFFFFF),
    PINK("Розовые", NamedTextColor.LIGHT_PURPLE, DyeColor.PINK, Material.PINK_WOOL, Material.PINK_STAINED_GLASS, Material.PINK_SHULKER_BOX, 0xFF69B4),
    GRAY("Серые", NamedTextColor.GRAY, DyeColor.GRAY, Material.GRAY_WOOL, Material.GRAY_STAINED_GLASS, Material.GRAY_SHULKER_BOX, 0xAAAAAA);

    /**
     * All per-team data is fixed per constant and read directly through these public final fields.
     */
    public final String display;
    public final NamedTextColor color;
    public final DyeColor dye;
    public final Material wool;
    public final Material glass;
    public final Material shulkerBox;
    public final int rgb;

    TeamColor(String display, NamedTextColor color, DyeColor dye, Material wool, Material glass, Material shulkerBox, int rgb) {
        this.display = display; this.color = color; this.dye = dye; this.wool = wool; this.glass = glass; this.shulkerBox = shulkerBox; this.rgb = rgb;
    }

    /**
     * Upper-cases the input so the lower-case keys written by ArenaDef.save match; null or an
     * unknown name gives null instead of an exception.
     */
    public static TeamColor byName(String s) {
        if (s == null) return null;
        try { return TeamColor.valueOf(s.toUpperCase()); } catch (IllegalArgumentException e) { return null; }
    }

    /** первые n цветов (для выбора сколько команд в игре). */
    public static List<TeamColor> first(int n) {
        List<TeamColor> out = new ArrayList<>();
        TeamColor[] all = values();
        // Bounds n by the number of constants: n = 3 gives RED, BLUE, GREEN, n above 8 gives all
        // eight, and n of 0 or less gives an empty list.
        for (int i = 0; i < Math.min(n, all.length); i++) out.add(all[i]);
        return out;
    }
}
