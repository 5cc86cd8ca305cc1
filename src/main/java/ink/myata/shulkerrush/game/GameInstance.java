/*
 * Runs one arena's game from lobby to reset. Players join a lobby, pick or are given a team, a
 * countdown starts the game, and the running game tracks living players, delayed respawns and each
 * team's shulker. A win check then ends the game, and a delayed cleanup sends everyone to the hub.
 * The state moves WAITING, COUNTDOWN, RUNNING, ENDING and back to WAITING inside cleanup. The UUID
 * sets, playerTeam and teams are shared state that join, leave, begin, handleDeath, eliminate and
 * checkWin all read and change, and cleanup empties all of them.
 */
package ink.myata.shulkerrush.game;

import ink.myata.shulkerrush.ShulkerRushPlugin;
import ink.myata.shulkerrush.arena.ArenaDef;
import ink.myata.shulkerrush.arena.TeamColor;
import ink.myata.shulkerrush.shop.NpcManager;
import ink.myata.shulkerrush.util.Items;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.entity.Shulker;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Team;

/**
 * Состояние одной арены: полный жизненный цикл игры —
 * лобби → обратный отсчёт → игра → победитель → возврат всех в хаб.
 */
public class GameInstance {

    /**
     * WAITING and COUNTDOWN accept joins and team picks. RUNNING and ENDING only let a player
     * still in playing back in through rejoin. ENDING lasts until the scheduled cleanup sets
     * WAITING again.
     */
    public enum State { WAITING, COUNTDOWN, RUNNING, ENDING }

    private final ShulkerRushPlugin plugin;
    private final ArenaDef def;
    private State state = State.WAITING;

    /**
     * The map is filled only in begin, one entry per def.teams() color. Insertion order fixes the
     * iteration order used by checkWin and by the fallback team choice.
     */
    private final Map<TeamColor, TeamData> teams = new LinkedHashMap<>();
    /**
     * lobbyPlayers is not cleared at begin, so lobby ids stay in everyoneIds and keep getting
     * broadcasts during the game.
     */
    private final Set<UUID> lobbyPlayers = new HashSet<>();   // в лобби (до старта)
    private final Set<UUID> playing = new HashSet<>();        // живые в игре
    private final Set<UUID> spectators = new HashSet<>();     // выбывшие / спектаторы
    /**
     * playerTeam holds lobby picks first and then the final assignment made in begin. teamCount
     * counts over it.
     */
    private final Map<UUID, TeamColor> playerTeam = new HashMap<>();
    /**
     * Each entry is a block position packed by keyOf.
     */
    private final Set<Long> placedBlocks = new HashSet<>();
    /**
     * Removing an id from this set works as a token. Only the first of the delayed respawn task,
     * rejoin or onShulkerDestroyed that removes it acts on the player.
     */
    private final Set<UUID> awaitingRespawn = new HashSet<>();
    private final Map<UUID, Integer> souls = new HashMap<>();

    private SpawnerTask spawnerTask;
    private CrystalGrower crystalGrower;
    /**
     * This task is cancelled only by its own last tick or by forceStop.
     */
    private BukkitTask countdownTask;

    public GameInstance(ShulkerRushPlugin plugin, ArenaDef def) {
        this.plugin = plugin;
        this.def = def;
    }

    public ArenaDef def() {
        return def;
    }

    public CrystalGrower crystals() {
        return crystalGrower;
    }

    public State state() {
        return state;
    }

    /** Арена занята, если там кто-то в лобби или идёт/ожидает игра. */
    public boolean isActive() {
        // An arena in WAITING still counts as busy while at least one player sits in its lobby.
        return state != State.WAITING || !lobbyPlayers.isEmpty();
    }

    public boolean isRunning() {
        return state == State.RUNNING;
    }

    public Map<TeamColor, TeamData> teams() {
        return teams;
    }

    public TeamColor teamOf(Player p) {
        return playerTeam.get(p.getUniqueId());
    }

    public TeamColor teamOfId(UUID u) {
        return playerTeam.get(u);
    }

    /**
     * Lobby picks are counted too, which lets selectTeam enforce the team size before any game
     * starts.
     */
    public int teamCount(TeamColor t) {
        int n = 0;
        for (TeamColor v : playerTeam.values()) {
            if (v == t) {
                n++;
            }
        }
        return n;
    }

    /** Души игрока в текущей игре. */
    public int souls(UUID u) {
        return souls.getOrDefault(u, 0);
    }

    public void addSouls(UUID u, int n) {
        // merge stores n for a player with no entry and adds n to an existing count otherwise.
        souls.merge(u, n, Integer::sum);
    }

    /**
     * Taking is all or nothing. With 3 souls, asking for 5 returns false and leaves 3. With 5,
     * asking for 3 leaves 2.
     */
    public boolean takeSouls(UUID u, int n) {
        int have = souls.getOrDefault(u, 0);
        if (have < n) {
            return false;
        }
        souls.put(u, have - n);
        return true;
    }

    public TeamData data(TeamColor t) {
        return t == null ? null : teams.get(t);
    }

    public boolean isPlaying(Player p) {
        return playing.contains(p.getUniqueId());
    }

    public boolean isPlayingId(UUID u) {
        return playing.contains(u);
    }

    public boolean isInLobby(UUID u) {
        return lobbyPlayers.contains(u);
    }

    /**
     * Matches by entity UUID with a linear scan. It returns null when no team owns the shulker,
     * including after onShulkerDestroyed has set the team's shulker to null.
     */
    public TeamData teamOfShulker(Shulker s) {
        for (TeamData d : teams.values()) {
            if (d.shulker != null && d.shulker.getUniqueId().equals(s.getUniqueId())) {
                return d;
            }
        }
        return null;
    }

    /** Состояние команды. */
    public enum TeamStatus { NOT_PRESENT, ELIMINATED, NO_SHULKER, FULL }

    /** Игроки команды, ещё участвующие в игре, — именно игроки, а не спектаторы. */
    public int aliveInTeam(TeamData d) {
        int n = 0;
        for (UUID u : d.members) {
            if (playing.contains(u)) {
                n++;
            }
        }
        return n;
    }

    /**
     * The checks run in order. A team whose shulker is dead and that has no one left in playing
     * reports ELIMINATED, not NO_SHULKER.
     */
    public TeamStatus statusOf(TeamData d) {
        if (d.members.isEmpty()) {
            return TeamStatus.NOT_PRESENT;
        }
        if (aliveInTeam(d) == 0) {
            return TeamStatus.ELIMINATED;
        }
        if (!d.shulkerDead) {
            return TeamStatus.FULL;
        }
        return TeamStatus.NO_SHULKER;
    }

    /**
     * X takes bits 38 to 63, Z bits 12 to 37 and Y the low 12 bits. Masking keeps negative values
     * inside their field: x = -1 becomes 0x3ffffff and y = -64 becomes 0xfc0. Keys stay distinct
     * while X and Z fit in 26 bits and Y spans fewer than 4096 values. The world is not part of
     * the key.
     */
    private static long keyOf(Block b) {
        return ((long) (b.getX() & 0x3ffffff) << 38)
                | ((long) (b.getZ() & 0x3ffffff) << 12)
                | (b.getY() & 0xfff);
    }

    public void markPlaced(Block b) {
        placedBlocks.add(keyOf(b));
    }

    /**
     * Returns true only if the block had been recorded, so a caller can tell blocks placed during
     * the game from blocks that belong to the arena.
     */
    public boolean removePlaced(Block b) {
        return placedBlocks.remove(keyOf(b));
    }

    // ===== Подключение к арене / отключение =====

    /** Игрок заходит на арену; во время игры возвращается только её участник. */
    public void join(Player p) {
        // During RUNNING or ENDING only ids still in playing go on to rejoin, and rejoin itself
        // sends the player to the hub unless the state is RUNNING.
        if (state == State.RUNNING || state == State.ENDING) {
            if (playing.contains(p.getUniqueId())) {
                rejoin(p);
                return;
            }
            p.sendMessage(Component.text("Игра на этой арене уже идёт.", NamedTextColor.RED));
            return;
        }
        UUID u = p.getUniqueId();
        lobbyPlayers.add(u);
        plugin.arenas().bindPlayer(u, this);

        // The inventory is cleared before the team selector goes into slot 0, so the selector is
        // the only item.
        p.setGameMode(GameMode.SURVIVAL);
        p.getInventory().clear();
        if (def.pregame() != null) {
            p.teleport(def.pregame());
        }
        p.getInventory().setItem(0, Items.teamSelector());
        p.sendMessage(Component.text("Ты зашёл на арену " + def.name + " [" + def.mode().id()
                + "]. Выбери команду (компас или /sr team <цвет>).", NamedTextColor.GOLD));

        // Auto-start happens only from WAITING. start can still refuse, for example when
        // validation fails or there are too few players, and its returned reason is ignored here.
        if (state == State.WAITING && lobbyPlayers.size() >= def.mode().autoStartAt()) {
            start(plugin.getConfig().getInt("game.countdown-seconds", 30));
        }
    }

    /** Выход на хаб из лобби или игры; в игре игрок выбывает. */
    public void leave(Player p) {
        UUID u = p.getUniqueId();
        lobbyPlayers.remove(u);
        // A pick made in the lobby frees its place in the team.
        if (state == State.WAITING || state == State.COUNTDOWN) playerTeam.remove(u);
        plugin.arenas().unbindPlayer(u);
        clearTab(p);
        // Elimination happens only in RUNNING. In ENDING the player simply leaves, and cleanup
        // resets the rest.
        if (state == State.RUNNING && playing.contains(u)) {
            TeamData d = data(playerTeam.get(u));
            if (d != null) {
                eliminate(p, d);
            }
        }
        spectators.remove(u); // ушедший больше не зритель этой игры
        plugin.sendToHub(p);
    }

    // ===== Выбор команды =====

    public void selectTeam(Player p, TeamColor t) {
        // Picking again overwrites the earlier choice. The player's own current pick still counts
        // in teamCount, so re-picking a full team they are already in is refused.
        if (state != State.WAITING && state != State.COUNTDOWN) {
            p.sendMessage(Component.text("Выбор команды сейчас недоступен.", NamedTextColor.RED));
            return;
        }
        if (!def.teams().contains(t)) {
            p.sendMessage(Component.text("Этой команды нет в режиме " + def.mode().id() + ".",
                    NamedTextColor.RED));
            return;
        }
        int inTeam = teamCount(t);
        if (inTeam >= def.mode().teamSize()) {
            p.sendMessage(Component.text("Команда заполнена (" + def.mode().teamSize() + ").",
                    NamedTextColor.RED));
            return;
        }
        playerTeam.put(p.getUniqueId(), t);
        tabTeam(p, t);
        p.sendMessage(Component.text("Ты в команде ", NamedTextColor.GRAY)
                .append(Component.text(t.display, t.color, TextDecoration.BOLD)));
    }

    // ===== Старт игры =====

    /** Запускает отсчёт и саму игру. Возвращает null при успехе, иначе причину отказа. */
    public String start(int countdownSeconds) {
        // Returns null on success. The guard makes a second call during the countdown or the game
        // return a reason instead of starting another timer.
        if (state != State.WAITING) {
            return "игра уже запускается/идёт";
        }
        String err = def.validate();
        if (err != null) {
            return err;
        }
        // The minimum is checked against everyone in the lobby, whether or not they picked a team.
        if (lobbyPlayers.size() < plugin.getConfig().getInt("game.min-players", 2)) {
            return "мало игроков (минимум " + plugin.getConfig().getInt("game.min-players", 2) + ")";
        }
        state = State.COUNTDOWN;
        broadcast(Component.text("Игра начнётся через " + countdownSeconds + " сек!",
                NamedTextColor.GOLD));
        // The one-element array holds the remaining seconds, because the lambda can only capture
        // an effectively final local.
        final int[] left = {countdownSeconds};
        // The timer first runs after 20 ticks and then every 20 ticks. With 30 seconds, titles
        // show at 20, 10 and 5 down to 1, and begin runs when the count reaches 0. A start value
        // of 0 or less begins on the first run. The field is assigned before that first run, so
        // the cancel inside the lambda can use it.
        countdownTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            left[0]--;
            if (left[0] <= 0) {
                countdownTask.cancel();
                begin();
            } else if (left[0] <= 5 || left[0] % 10 == 0) {
                for (Player p : onlinePlayers()) {
                    p.showTitle(Title.title(Component.text(left[0], NamedTextColor.GOLD),
                            Component.empty()));
                    p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 1, 1);
                }
            }
        }, 20L, 20L);
        return null;
    }

    /**
     * Rebuilds teams with fresh TeamData from the configured base HP, then assigns players in two
     * passes: first the players who picked a team, then everyone else.
     */
    private void begin() {
        state = State.RUNNING;
        teams.clear();
        playing.clear();
        spectators.clear();

        int baseHp = plugin.getConfig().getInt("shulker.base-hp", 7);
        for (TeamColor t : def.teams()) {
            teams.put(t, new TeamData(t, baseHp));
        }

        List<Player> players = new ArrayList<>();
        // Only online lobby players are placed. Offline ids stay in lobbyPlayers but get no team.
        for (UUID u : lobbyPlayers) {
            Player p = Bukkit.getPlayer(u);
            if (p != null) {
                players.add(p);
            }
        }
        // Сначала — игроки, сами выбравшие команду.
        for (Player p : players) {
            TeamColor chosen = playerTeam.get(p.getUniqueId());
            // containsKey drops picks for colors this arena's mode does not use. Those players
            // fall through to random assignment.
            if (chosen != null && teams.containsKey(chosen)) {
                teams.get(chosen).members.add(p.getUniqueId());
            }
        }
        int teamSize = def.mode().teamSize();
        // Остальных — в случайную неполную команду, иначе в самую малочисленную.
        for (Player p : players) {
            TeamColor chosen = playerTeam.get(p.getUniqueId());
            if (chosen != null && teams.containsKey(chosen)) {
                continue; // уже в команде
            }
            // Open teams are worked out again for each player, so every assignment updates the
            // counts. With team size 2 and teams holding 2 and 1, only the second is open. When
            // every team is full, the smallest team takes the player.
            List<TeamData> open = new ArrayList<>();
            for (TeamData d : teams.values()) {
                if (d.members.size() < teamSize) {
                    open.add(d);
                }
            }
            TeamData pick = open.isEmpty()
                    ? teams.values().stream().min(Comparator.comparingInt(d -> d.members.size())).orElseThrow()
                    : open.get(ThreadLocalRandom.current().nextInt(open.size()));
            pick.members.add(p.getUniqueId());
            playerTeam.put(p.getUniqueId(), pick.team);
            tabTeam(p, pick.team);
        }

        // Шалкеры и экипировка игроков.
        for (TeamData d : teams.values()) {
            // A shulker is spawned for every team, including teams that got no members.
            spawnShulker(d, def.shulkerPoints().get(d.team));
            for (UUID u : d.members) {
                Player p = Bukkit.getPlayer(u);
                if (p == null) {
                    continue;
                }
                // Only online members enter playing. Offline members stay in members but never
                // keep their team alive in checkWin.
                playing.add(u);
                setupPlayer(p, d);
            }
        }

        spawnerTask = new SpawnerTask(plugin, this);
        spawnerTask.start();
        crystalGrower = new CrystalGrower(plugin, this);
        crystalGrower.start();
        NpcManager.spawnAll(plugin, def);

        broadcast(Component.text("Игра началась! Защищай своего шалкера и уничтожь чужих!",
                NamedTextColor.GOLD));
        checkWin(); // если к старту в игре осталась одна команда (или ни одной)
    }

    /**
     * Centres the shulker on its block and keeps the facing from the cloned location. The entity
     * gets 1024 health and no AI, while the HP that counts is TeamData.shulkerHp, shown through
     * its custom name. Spawning again also resets shulkerCarried.
     */
    public void spawnShulker(TeamData d, Location loc) {
        Location c = loc.clone();
        c.setX(loc.getBlockX() + 0.5);
        c.setY(loc.getBlockY());
        c.setZ(loc.getBlockZ() + 0.5);
        Shulker s = loc.getWorld().spawn(c, Shulker.class, sh -> {
            sh.setAI(false);
            sh.setColor(d.team.dye);
            sh.setRemoveWhenFarAway(false);
            sh.setPersistent(true);
            var attr = sh.getAttribute(Attribute.MAX_HEALTH);
            if (attr != null) {
                attr.setBaseValue(1024);
            }
            sh.setHealth(1024);
            sh.setCustomNameVisible(true);
        });
        d.shulker = s;
        d.shulkerCarried = false;
        updateShulkerName(d);
    }

    /** Перерисовывает HP-шкалу шалкера (серые — потерянные, красные — оставшиеся). */
    public void updateShulkerName(TeamData d) {
        if (d.shulker == null || !d.shulker.isValid()) {
            return;
        }
        // Clamping keeps both repeat counts at zero or more. With shulkerMaxHp 7 and shulkerHp 4,
        // the name shows 3 gray hearts and then 4 red ones.
        int hp = Math.max(0, d.shulkerHp);
        int max = Math.max(hp, d.shulkerMaxHp);
        Component name = Component.text("❤".repeat(Math.max(0, max - hp)), NamedTextColor.GRAY, TextDecoration.BOLD)
                .append(Component.text("❤".repeat(hp), NamedTextColor.RED, TextDecoration.BOLD));
        d.shulker.customName(name);
    }

    /** Экипировка игрока и выброс на спавн своей команды. */
    public void setupPlayer(Player p, TeamData d) {
        p.setGameMode(GameMode.SURVIVAL);
        p.getInventory().clear();
        p.setHealth(20);
        p.setFoodLevel(20);
        p.setSaturation(20f);
        p.teleport(def.teamSpawns().get(d.team));
        p.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 60, 0, false, true));
        p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 80, 2, false, true));
        Items.giveRespawnKit(plugin, p, d);
        plugin.scoreboards().applyTo(p, this);
    }

    // ===== Смерть / респавн / выбывание =====

    public void handleDeath(Player p) {
        // A player with no team is ignored. If the team's shulker is already dead, the player is
        // eliminated at once instead of waiting.
        TeamData d = data(playerTeam.get(p.getUniqueId()));
        if (d == null) {
            return;
        }
        if (d.shulkerDead) {
            eliminate(p, d);
            return;
        }
        // The delay defaults to 100 ticks. The title uses integer division, so 110 ticks shows 5
        // seconds.
        int ticks = plugin.getConfig().getInt("game.respawn-ticks", 100);
        p.setGameMode(GameMode.SPECTATOR);
        p.teleport(def.teamSpawns().get(d.team));
        awaitingRespawn.add(p.getUniqueId());
        p.showTitle(Title.title(Component.text("Ты умер", NamedTextColor.RED),
                Component.text("Возрождение через " + (ticks / 20) + " сек...", NamedTextColor.GRAY)));
        // The shulker check is repeated after the wait because the shulker may have been destroyed
        // meanwhile. The task also stops if the game is no longer running or the player went
        // offline.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (state != State.RUNNING || !p.isOnline()) {
                return;
            }
            // Успевший перезайти игрок уже обработан rejoin/eliminate — отложенный
            // респавн не может затереть его спектатор-режим.
            if (!awaitingRespawn.remove(p.getUniqueId())) {
                return;
            }
            if (d.shulkerDead) {
                eliminate(p, d);
                return;
            }
            setupPlayer(p, d);
        }, ticks);
    }

    /**
     * Moves the player from playing to spectators and makes them a spectator, at the spectator
     * point when one is set. The final checkWin may end the game at once.
     */
    public void eliminate(Player p, TeamData d) {
        playing.remove(p.getUniqueId());
        spectators.add(p.getUniqueId());
        p.setGameMode(GameMode.SPECTATOR);
        if (def.spectator() != null) {
            p.teleport(def.spectator());
        }
        broadcast(Component.text(p.getName(), d.team.color)
                .append(Component.text(" выбывает из игры!", NamedTextColor.GRAY)));
        checkWin();
    }

    /** Выбывание игрока, который не вернулся в игру. */
    public void eliminateOffline(UUID u, TeamData d) {
        // remove returns false for a player already out of playing, which makes repeat calls do
        // nothing.
        if (!playing.remove(u)) {
            return;
        }
        spectators.add(u);
        String name = Bukkit.getOfflinePlayer(u).getName();
        broadcast(Component.text(name == null ? "Игрок" : name, d.team.color)
                .append(Component.text(" не вернулся и выбывает!", NamedTextColor.GRAY)));
        checkWin();
    }

    /**
     * The player is bound to the arena, and any pending delayed respawn is cancelled by removing
     * the token, before the hub exits are checked.
     */
    public void rejoin(Player p) {
        TeamData d = data(playerTeam.get(p.getUniqueId()));
        if (d == null) {
            plugin.sendToHub(p); // игровое состояние протухло — не держим в мире игры
            return;
        }
        plugin.arenas().bindPlayer(p.getUniqueId(), this);
        awaitingRespawn.remove(p.getUniqueId());
        Location spawn = def.teamSpawns().get(d.team);
        if (state != State.RUNNING || spawn == null || spawn.getWorld() == null) {
            plugin.sendToHub(p); // игра завершилась / мир арены выгружен
            return;
        }
        // The rejoining player is counted by aliveInTeam while still in playing.
        if (d.shulkerDead && aliveInTeam(d) == 0) {
            plugin.sendToHub(p);
            return;
        }
        setupPlayer(p, d);
        broadcast(Component.text(p.getName(), d.team.color)
                .append(Component.text(" вернулся в игру!", NamedTextColor.GRAY)));
    }

    // ===== Шалкер =====

    public void onShulkerDestroyed(TeamData d) {
        // Marks the team as having no shulker so that later deaths eliminate instead of respawn,
        // and removes the entity.
        d.shulkerDead = true;
        d.shulkerHp = 0;
        if (d.shulker != null) {
            d.shulker.getWorld().playSound(d.shulker.getLocation(), Sound.ENTITY_WITHER_DEATH, 1, 2);
            d.shulker.remove();
            d.shulker = null;
        }
        broadcast(Component.text("Шалкер команды ", NamedTextColor.GRAY)
                .append(Component.text(d.team.display, d.team.color, TextDecoration.BOLD))
                .append(Component.text(" уничтожен! Команда больше не возрождается.", NamedTextColor.GRAY)));
        // Ожидающие респавна выбывают сразу.
        for (UUID u : new HashSet<>(d.members)) {
            if (awaitingRespawn.remove(u)) {
                Player mp = Bukkit.getPlayer(u);
                if (mp != null) {
                    eliminate(mp, d);
                }
            }
        }
        checkWin();
    }

    // ===== Победа / возврат в хаб / завершение =====

    public void checkWin() {
        // Only RUNNING is checked. Eliminations during ENDING or during the lobby therefore never
        // call end again.
        if (state != State.RUNNING) {
            return;
        }
        List<TeamData> alive = new ArrayList<>();
        for (TeamData d : teams.values()) {
            // A team counts as alive while any member is in playing. With three teams and only one
            // still having a playing member, that team wins. If none has one, end gets null and
            // the game ends with no winner.
            if (d.members.stream().anyMatch(playing::contains)) {
                alive.add(d);
            }
        }
        if (alive.size() <= 1) {
            end(alive.isEmpty() ? null : alive.get(0));
        }
    }

    public void end(TeamData winner) {
        // ENDING is set first so that any checkWin triggered during shutdown returns early.
        state = State.ENDING;
        if (spawnerTask != null) {
            spawnerTask.stop();
        }
        if (crystalGrower != null) {
            crystalGrower.stop();
        }
        NpcManager.removeAll(plugin, def.name);
        for (TeamData d : teams.values()) {
            if (d.shulker != null) {
                d.shulker.remove();
            }
        }
        if (winner != null) {
            // Every online member of the winning team gets a win, including teammates who were
            // already eliminated.
            for (UUID u : winner.members) {
                Player wp = Bukkit.getPlayer(u);
                if (wp != null) {
                    plugin.stats().increment(u, wp.getName(), "wins");
                }
            }
            broadcast(Component.text("Победила команда ", NamedTextColor.GOLD)
                    .append(Component.text(winner.team.display + "!", winner.team.color, TextDecoration.BOLD)));
        } else {
            broadcast(Component.text("Игра окончена — победителя нет.", NamedTextColor.GOLD));
        }

        // end-seconds defaults to 10, which gives 200 ticks before cleanup sends everyone back.
        int backTicks = 20 * plugin.getConfig().getInt("game.end-seconds", 10);
        Bukkit.getScheduler().runTaskLater(plugin, this::cleanup, backTicks);
    }

    /** Принудительное завершение: убираем сущности, без итогов. */
    public void forceStop() {
        // Works in any state. It also cancels a running countdown, records no stats and runs
        // cleanup at once.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        if (spawnerTask != null) {
            spawnerTask.stop();
        }
        if (crystalGrower != null) {
            crystalGrower.stop();
        }
        NpcManager.removeAll(plugin, def.name);
        for (TeamData d : teams.values()) {
            if (d.shulker != null) {
                d.shulker.remove();
            }
        }
        cleanup();
    }

    /** Возвращает всех (в т.ч. спектаторов) в хаб и сбрасывает арену в лобби. */
    private void cleanup() {
        // Players are sent to the hub before the sets are cleared, because onlinePlayers and
        // everyoneIds read those sets.
        for (Player p : onlinePlayers()) {
            clearTab(p);
            plugin.sendToHub(p);
        }
        for (UUID u : new HashSet<>(everyoneIds())) {
            plugin.arenas().unbindPlayer(u);
        }
        teams.clear();
        lobbyPlayers.clear();
        playing.clear();
        spectators.clear();
        playerTeam.clear();
        placedBlocks.clear();
        souls.clear();
        awaitingRespawn.clear();
        // WAITING is set before the world reset starts, so the arena accepts joins again right
        // after cleanup.
        state = State.WAITING;
        plugin.worldReset().reset(def);
    }

    private Set<UUID> everyoneIds() {
        // A new set is built on each call, so a player held in several sets appears once.
        Set<UUID> all = new HashSet<>(lobbyPlayers);
        all.addAll(playing);
        all.addAll(spectators);
        return all;
    }

    private List<Player> onlinePlayers() {
        List<Player> out = new ArrayList<>();
        for (UUID u : everyoneIds()) {
            Player p = Bukkit.getPlayer(u);
            if (p != null) {
                out.add(p);
            }
        }
        return out;
    }

    public void broadcast(Component c) {
        for (Player p : onlinePlayers()) {
            p.sendMessage(c);
        }
    }

    /**
     * All online members get the message, including eliminated teammates.
     */
    public void broadcastTeam(TeamData d, Component c) {
        for (UUID u : d.members) {
            Player p = Bukkit.getPlayer(u);
            if (p != null) {
                p.sendMessage(c);
            }
        }
    }

    // ===== Таб: команды scoreboard =====

    private Team sbTeam(TeamColor t) {
        // Uses the server's main scoreboard with a lowercased id of the form sr_, arena name,
        // color. The team is created on first use, and its color is set only at creation.
        var sb = Bukkit.getScoreboardManager().getMainScoreboard();
        String id = ("sr_" + def.name + "_" + t.name()).toLowerCase();
        Team team = sb.getTeam(id);
        if (team == null) {
            team = sb.registerNewTeam(id);
            team.color(t.color);
        }
        return team;
    }

    /** Красит ник игрока в табе цветом команды. */
    public void tabTeam(Player p, TeamColor t) {
        sbTeam(t).addEntry(p.getName());
    }

    /** Убирает игрока из scoreboard-команд арены. */
    public void clearTab(Player p) {
        // Rebuilds the same ids as sbTeam but skips teams that were never created instead of
        // creating them.
        var sb = Bukkit.getScoreboardManager().getMainScoreboard();
        for (TeamColor t : def.teams()) {
            String id = ("sr_" + def.name + "_" + t.name()).toLowerCase();
            Team team = sb.getTeam(id);
            if (team != null) {
                team.removeEntry(p.getName());
            }
        }
    }
}
