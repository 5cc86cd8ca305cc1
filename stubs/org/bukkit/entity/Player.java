package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

/** Stand-in for the Paper API: an online player; keeps the messages, titles and sounds it gets. */
public class Player extends HumanEntity implements CommandSender {

    private final String name;
    private final Map<PotionEffectType, PotionEffect> effects = new HashMap<>();
    private final List<Component> messages = new ArrayList<>();
    private final List<Title> titles = new ArrayList<>();
    private final List<Sound> sounds = new ArrayList<>();
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private int food = 20;
    private float saturation = 5f;
    private Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();

    public Player(UUID id, String name) {
        super(id);
        this.name = name;
    }

    @Override public String getName() { return name; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    /**
     * Only operators hold permissions here, while Paper also weighs permission attachments and
     * defaults.
     */
    @Override public boolean hasPermission(String permission) { return op; }
    public boolean isOnline() { return Bukkit.getPlayer(getUniqueId()) == this; }
    public boolean performCommand(String line) { return Bukkit.getServer().dispatchCommand(this, line); }

    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode mode) {
        if (mode == gameMode) return;
        PlayerGameModeChangeEvent e = new PlayerGameModeChangeEvent(this, mode);
        Bukkit.getServer().getPluginManager().callEvent(e);
        if (!e.isCancelled()) gameMode = mode;
    }

    public void setFoodLevel(int food) { this.food = food; }
    public void setSaturation(float saturation) { this.saturation = saturation; }

    /**
     * Effects are only stored and never run out here, unlike Paper's, which tick down.
     */
    public boolean addPotionEffect(PotionEffect effect) { effects.put(effect.getType(), effect); return true; }
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    public Scoreboard getScoreboard() { return scoreboard; }
    public void setScoreboard(Scoreboard board) { scoreboard = board; }

    @Override public void sendMessage(Component message) {
        messages.add(message);
        if (Bukkit.getServer().echo()) System.out.println("[-> " + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    public void showTitle(Title title) { titles.add(title); }
    /**
     * Only the sound is kept, and the location, volume and pitch have no effect.
     */
    public void playSound(Location at, Sound sound, float volume, float pitch) { sounds.add(sound); }

    // ---------- the host's part: what the player was sent ----------
    public List<Component> messages() { return messages; }
    public List<Title> titles() { return titles; }
    public List<Sound> sounds() { return sounds; }
}
