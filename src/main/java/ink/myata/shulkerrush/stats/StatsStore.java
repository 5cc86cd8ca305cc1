/*
 * Keeps per-player counters in one SQLite table keyed by the UUID string. open must run before
 * increment or top; if it fails, conn stays null, so increments are dropped and top hands back
 * empty lists. Writes run on the caller's thread, while top queries on an async task and returns
 * its result on the main thread. Every use of the connection is synchronized on the store, so an
 * async query and a main-thread increment never use it at once.
 */
package ink.myata.shulkerrush.stats;

import ink.myata.shulkerrush.ShulkerRushPlugin;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/** Статистика игроков в SQLite (stats.db в папке плагина): одна строка на игрока. */
public class StatsStore {

    /** Запись топа. */
    public record Entry(String name, int value) {}

    /** Column names can't be SQL parameters, so only these are ever put into a statement. */
    private static final Set<String> COLUMNS = Set.of("kills", "deaths", "wins", "shulkers");

    private final ShulkerRushPlugin plugin;
    /**
     * Null before open, after close, or when opening failed.
     */
    private Connection conn;

    public StatsStore(ShulkerRushPlugin plugin) { this.plugin = plugin; }

    private static void checkColumn(String column) {
        if (!COLUMNS.contains(column)) throw new IllegalArgumentException("unknown stats column " + column);
    }

    public synchronized void open() {
        File db = new File(plugin.getDataFolder(), "stats.db");
        // Creates the plugin folder on a first run so SQLite has a directory for the file.
        db.getParentFile().mkdirs();
        try {
            conn = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath());
            try (Statement st = conn.createStatement()) {
                // The zero defaults let an insert that sets one counter start all the others at 0.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS stats (uuid TEXT PRIMARY KEY, name TEXT NOT NULL,"
                        + " kills INTEGER NOT NULL DEFAULT 0, deaths INTEGER NOT NULL DEFAULT 0,"
                        + " wins INTEGER NOT NULL DEFAULT 0, shulkers INTEGER NOT NULL DEFAULT 0)");
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("stats: не удалось открыть " + db.getName() + ": " + e.getMessage());
        }
    }

    public synchronized void close() {
        try { if (conn != null) conn.close(); } catch (SQLException e) { plugin.getLogger().warning("stats close: " + e.getMessage()); }
        // Cleared even when close throws, so later calls see no connection.
        conn = null;
    }

    /** +1 к столбцу игрока; имя обновляется на последнее известное. */
    public synchronized void increment(UUID uuid, String name, String column) {
        // Checked before the null test, so an unknown column throws even while the database is
        // closed.
        checkColumn(column);
        if (conn == null) return;
        // Upsert: a new UUID's first kill inserts a row with kills=1; a later kill hits the
        // primary-key conflict and becomes kills = kills + 1, with the name replaced by the newly
        // passed one.
        String sql = "INSERT INTO stats (uuid, name, " + column + ") VALUES (?, ?, 1)"
                + " ON CONFLICT(uuid) DO UPDATE SET name = excluded.name, " + column + " = " + column + " + 1";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, name);
            ps.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().warning("stats increment: " + e.getMessage());
        }
    }

    /** Лучшие игроки по столбцу (только со значением больше нуля); запрос вне главного потока, ответ — в главном. */
    public void top(String column, int limit, Consumer<List<Entry>> callback) {
        // Validated on the calling thread, so a bad column fails at once instead of inside the
        // async task.
        checkColumn(column);
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            List<Entry> out = query(column, limit);
            // The callback always gets a list, possibly empty, and only on a later main-thread
            // tick, so a caller must let the scheduler run before reading it.
            plugin.getServer().getScheduler().runTask(plugin, () -> callback.accept(out));
        });
    }

    private synchronized List<Entry> query(String column, int limit) {
        List<Entry> out = new ArrayList<>();
        if (conn == null) return out;
        // Ties on the value are ordered by name, and zero rows are skipped, so a player who only
        // has deaths never shows in the wins top.
        String sql = "SELECT name, " + column + " FROM stats WHERE " + column + " > 0 ORDER BY " + column + " DESC, name LIMIT ?";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, limit);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(new Entry(rs.getString(1), rs.getInt(2)));
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("stats top: " + e.getMessage());
        }
        return out;
    }
}
